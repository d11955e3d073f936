/*
 * Scans, filters and connects on the BLE screen. One tap starts a single LE scan that ends after 5
 * s, and each device appears once in the list. A device without the required name prefix only gets
 * a toast, while choosing the treadmill opens a GATT link. After the connected callback and a
 * status report, the screen toasts 连接成功! and finishes.
 */
package com.brinevan.runmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.manager.Treadmill;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectBleActivityTest {
	@Rule
	public Treadmill treadmill = new Treadmill();

	@Test
	public void scansFiveSecondsRefusesOtherNamesConnectsAndClosesOnReport() {
		ConnectBleActivity a = Robolectric.buildActivity(ConnectBleActivity.class).setup().get();
		a.findViewById(R.id.bluetooth_scan_anim_btn).performClick();
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		shadowOf(other).setName("HEART-01");
		adapter.getSingleLeScanCallback().onLeScan(other, -60, new byte[0]);
		adapter.getSingleLeScanCallback().onLeScan(treadmill.device, -50, new byte[0]);
		// The treadmill is reported twice, so three callbacks for two devices must still leave two
		// rows.
		adapter.getSingleLeScanCallback().onLeScan(treadmill.device, -50, new byte[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(1, adapter.getLeScanCallbacks().size());
		// 4900 ms leaves the scan running; these 100 ms reach 5000 ms, and the scan callback is
		// removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(adapter.getLeScanCallbacks().isEmpty());
		ListView list = (ListView) a.findViewById(R.id.device_list);
		assertEquals(2, list.getAdapter().getCount());

		// Row 0 is HEART-01, so the screen refuses it and stays open.
		list.performItemClick(null, 0, 0);
		assertEquals("请选择以“OGAWA-0972-”开头的设备", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		list.performItemClick(null, 1, 1);
		assertNotNull(treadmill.gatt);
		treadmill.connected();
		// Success is checked only after both the connected callback and a 15-byte report given as
		// hex text.
		treadmill.report("ff a2 00 00 00 00 00 00 00 00 00 00 00 00 00");
		assertEquals("连接成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
