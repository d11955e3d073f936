package com.brinevan.runmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Window;
import android.widget.TextView;

import com.brinevan.runmachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

	@Test
	public void customTitleShowsItsTextAndATapOnItCloses() {
		SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		assertTrue(screen.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
		TextView title = (TextView) screen.findViewById(R.id.top_view_of_haved_left_menu_back_tv);
		assertEquals(screen.getString(R.string.set_password_title_bar_tv), title.getText().toString());
		screen.findViewById(R.id.top_view_of_haved_llayout).performClick();
		assertTrue(screen.isFinishing());
	}
}
