/*
 * Runs the device-binding screen in both states it shows. Unbound, the button reads 绑定设备 with
 * no_bangding_img, asks for Bluetooth through ACTION_REQUEST_ENABLE while the adapter is off and
 * opens ConnectBleActivity once it is on, and the no-device link opens home. After
 * treadmill.connect(a), a newly built screen reads 开始跑步 with bangding_img, and its button opens
 * home and finishes.
 */
package com.brinevan.runmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.manager.Treadmill;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BangDingDeviceActivityTest {
	@Rule
	public Treadmill treadmill = new Treadmill();

	@Test
	public void showsBleStateAndOpensScanOrHome() {
		BangDingDeviceActivity a = Robolectric.buildActivity(BangDingDeviceActivity.class).setup().get();
		assertShows(a, "绑定设备", R.drawable.no_bangding_img);
		// Turned off first so the click must request Bluetooth instead of opening the scan screen.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		a.findViewById(R.id.bang_ding_activity_device_btn).performClick();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivity().getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		a.findViewById(R.id.bang_ding_activity_device_btn).performClick();
		assertEquals(ConnectBleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.bang_ding_activity_no_device_tv).performClick();
		assertEquals(RunMachineHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		treadmill.connect(a);
		// Built anew after connecting, because the checks are made on a screen created in that
		// state.
		a = Robolectric.buildActivity(BangDingDeviceActivity.class).setup().get();
		assertShows(a, "开始跑步", R.drawable.bangding_img);
		a.findViewById(R.id.bang_ding_activity_device_btn).performClick();
		assertEquals(RunMachineHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Unlike the unbound clicks above, this one also finishes the screen.
		assertTrue(a.isFinishing());
	}

	private void assertShows(Activity a, String button, int image) {
		assertEquals(button, ((Button) a.findViewById(R.id.bang_ding_activity_device_btn)).getText().toString());
		// The image is compared by the drawable resource it was created from, not by its pixels.
		assertEquals(image, shadowOf(((ImageView) a.findViewById(R.id.img_view)).getDrawable()).getCreatedFromResId());
	}
}
