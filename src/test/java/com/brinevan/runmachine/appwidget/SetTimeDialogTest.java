/*
 * Builds a SetTimeDialog on a plain activity with 24 hour labels and 60 minute labels. It checks
 * that each picker's last value shows the last label, and that the sure button's listener reads
 * 9:5 after the pickers are set to 9 and 5.
 */
package com.brinevan.runmachine.appwidget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.NumberPicker;

import com.brinevan.runmachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetTimeDialogTest {

	@Test
	public void pickersShowTheLabelsAndOkGivesTheValue() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] hours = new String[24];
		String[] minutes = new String[60];
		// One loop fills both arrays; the hour array is filled only while i is below 24.
		for (int i = 0; i < 60; i++) {
			if (i < 24) {
				hours[i] = i + "时";
			}
			minutes[i] = i + "分";
		}
		SetTimeDialog dialog = new SetTimeDialog(activity, hours, minutes);
		// A one-element array lets the lambda store the value it reads.
		String[] got = new String[1];
		dialog.setOnClickListener(v -> got[0] = dialog.getValue(), null);
		dialog.show();
		NumberPicker hour = (NumberPicker) dialog.findViewById(R.id.shi_numberPicker);
		NumberPicker minute = (NumberPicker) dialog.findViewById(R.id.fen_numberPicker);
		assertEquals("23时", hour.getDisplayedValues()[hour.getMaxValue()]);
		assertEquals("59分", minute.getDisplayedValues()[minute.getMaxValue()]);
		hour.setValue(9);
		minute.setValue(5);
		dialog.findViewById(R.id.set_time_dialog_sure).performClick();
		// getValue joins hour and minute with a colon and no zero padding, so 9 and 5 give 9:5.
		assertEquals("9:5", got[0]);
	}
}
