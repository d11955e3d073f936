/*
 * Drives the app's BLE singleton against the Treadmill rule's fake device. The first test covers
 * subscribing, decoding notified frames into models and polling. The second follows the connection
 * flag and the GATT objects through a pending connect, a connect, a drop and close. Each test
 * reads back what its refresh callback was given.
 */
package com.brinevan.runmachine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.brinevan.runmachine.TestSupport;
import com.brinevan.runmachine.model.MachineModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeClassTest {
	@Rule
	public Treadmill treadmill = new Treadmill();

	@Test
	public void linkSubscribesDecodesFramesWithStepsAndPolls() throws Exception {
		final List<MachineModel> models = new ArrayList<MachineModel>();
		BluetoothLeClass ble = BluetoothLeClass.getBleClass();
		ble.setRefreshView((m, connected) -> models.add(m));
		// The decoder is a singleton, so its step total and last time are zeroed first; otherwise
		// steps from earlier tests would add to 1076.
		InterpretingDataBle.getInterpretingDataBle().setLastRunTime(0);
		InterpretingDataBle.getInterpretingDataBle().setmStep(0);
		treadmill.connect(Robolectric.buildActivity(Activity.class).setup().get());
		// Subscribing writes 01 00, the notification-enable value, to the 2902 descriptor.
		assertTrue(treadmill.written.contains("01 00"));

		// After ff a2 the bytes are: model 01, speed 0x32 = 5.0, heart 0x78 = 120, time 0x012c =
		// 300 s, distance 0x04d2 = 12.34, calories 0x0064 = 100 and sound 01. The second frame
		// only moves time to 0x0136 = 310 s.
		treadmill.report("ff a2 01 32 78 01 2c 04 d2 00 64 01 00 00 00");
		treadmill.report("ff a2 01 32 78 01 36 04 d2 00 64 01 00 00 00");
		MachineModel m = models.get(1);
		assertEquals(1, m.getModel());
		assertEquals(5.0, m.getSpeed(), 0);
		assertEquals(120, m.getHeart());
		assertEquals(310, m.getTime(), 0);
		assertEquals(12.34, m.getDistance(), 1e-9);
		assertEquals(100, m.getCal(), 0);
		assertEquals(1, m.getSound());
		assertEquals(1076, m.getStep()); // 310 s at 5.0: 310/3600*5/0.0004

		// A 14-byte frame fails decoding, yet the callback still runs, with a null model.
		treadmill.report("ff a2 01 32 78 01 36 04 d2 00 64 01 00 00");
		assertNull(models.get(2));
		// The poll is not written at once, so the test waits until it shows up among the writes.
		TestSupport.idleUntil(() -> treadmill.written.contains(Treadmill.POLL));
	}

	@Test
	public void stateFollowsTheLinkAndADroppedOrPendingLinkIsReleased() {
		final List<Boolean> flags = new ArrayList<Boolean>();
		BluetoothLeClass ble = BluetoothLeClass.getBleClass();
		ble.setRefreshView((m, connected) -> flags.add(connected));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ble.bluetoothIsOpen(activity);
		// a link that is not up yet: not connected, and another device may be chosen
		ble.connectDevice(treadmill.device);
		BluetoothGatt pending = treadmill.gatt;
		assertFalse(ble.getConnectState());
		// While the first link is still pending, a device with another address can be chosen, and
		// the pending GATT is closed.
		assertTrue(ble.connectDevice(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66")));
		assertTrue(shadowOf(pending).isClosed());

		treadmill.connect(activity);
		assertTrue(ble.getConnectState());
		// the link drops: reported as not connected, and the dropped GATT is closed for a new one
		BluetoothGatt dropped = treadmill.gatt;
		shadowOf(dropped).getGattCallback().onConnectionStateChange(dropped, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		// Bringing the link up added no entry; the drop is the first callback, with connected
		// false.
		assertEquals(Arrays.asList(false), flags);
		assertTrue(shadowOf(dropped).isClosed());
		// The interceptor stored a new GATT, so the app opened another connection after the drop.
		assertNotSame(dropped, treadmill.gatt);
		// a frame still queued when the link is closed
		treadmill.send("ff a2 01 32 78 01 2c 04 d2 00 64 01 00 00 00");
		ble.close();
		shadowOf(Looper.getMainLooper()).idle();
		// The frame queued before close is handled after it and reported as not connected.
		assertEquals(Arrays.asList(false, false), flags);
	}
}
