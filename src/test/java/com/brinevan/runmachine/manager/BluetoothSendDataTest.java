package com.brinevan.runmachine.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSendDataTest {
	@Rule
	public Treadmill treadmill = new Treadmill();

	@Test
	public void padsFieldsAndWritesBothChecksumsOfTheWorkedExample() {
		treadmill.connect(Robolectric.buildActivity(Activity.class).setup().get());
		BluetoothSendData.getBleSendData().setDataString("1", "a", "0");
		assertEquals("fa 01 06 ff a1 01 0a 00 ab f1", treadmill.lastCommand());
	}
}
