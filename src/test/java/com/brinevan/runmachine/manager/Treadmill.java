/*
 * A JUnit rule that plays the treadmill side of the link. Before each test it closes the app's
 * link, turns Bluetooth and BLE support on and builds the device. Tests call connect or connected
 * to bring the link up, then send or report to push status frames. To see what the app sent, they
 * read written or lastCommand.
 */
package com.brinevan.runmachine.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brinevan.runmachine.util.ByteUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Plays the treadmill: Bluetooth on, a device whose GATT offers the FFB0 service and keeps every write. */
public class Treadmill extends ExternalResource {
	/**
	 * The periodic poll command, kept apart so lastCommand can skip it.
	 */
	public static final String POLL = "fa 01 06 ff a1 0f 00 00 af 65";
	public BluetoothDevice device;
	public BluetoothGatt gatt;
	/**
	 * Hex of each characteristic and descriptor write; lastCommand holds the lock while scanning,
	 * as iterating a synchronized list requires.
	 */
	public final List<String> written = Collections.synchronizedList(new ArrayList<String>());

	@Override
	protected void before() {
		// The app's BLE object is a singleton, so a link left by an earlier test is closed first.
		BluetoothLeClass.getBleClass().close();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("OGAWA-0972-01");
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid("0000FFB2"),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		// 2902 is the standard descriptor for turning notifications on; the app's subscribe write
		// to it lands in written.
		c.addDescriptor(new BluetoothGattDescriptor(uuid("00002902"), BluetoothGattDescriptor.PERMISSION_WRITE));
		final BluetoothGattService service = new BluetoothGattService(uuid("0000FFB0"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(c);
		// Runs each time the app opens a GATT to this device, so gatt always holds the newest one;
		// the reconnect test relies on this.
		shadowOf(device).setGattConnectionInterceptor(g -> {
			gatt = g;
			shadowOf(g).addDiscoverableService(service);
			final BluetoothGattCallback app = shadowOf(g).getGattCallback();
			// The wrapper forwards connection, discovery and notification events to the app's
			// callback but records write results, so the app's own write callbacks never run.
			shadowOf(g).setGattCallback(new BluetoothGattCallback() {
				public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
					app.onConnectionStateChange(g, status, state);
				}

				public void onServicesDiscovered(BluetoothGatt g, int status) {
					app.onServicesDiscovered(g, status);
				}

				public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
					app.onCharacteristicChanged(g, c);
				}

				public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
					written.add(ByteUtils.bytesToHexString(c.getValue()));
				}

				public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
					written.add(ByteUtils.bytesToHexString(d.getValue()));
				}
			});
		});
	}

	@Override
	protected void after() {
		BluetoothLeClass.getBleClass().close();
	}

	private static UUID uuid(String head) {
		// For example, 0000FFB0 gives 0000FFB0-0000-1000-8000-00805F9B34FB, the Bluetooth base
		// UUID with that prefix.
		return UUID.fromString(head + "-0000-1000-8000-00805F9B34FB");
	}

	/** Connects as the scan screen does; the link comes up. */
	public void connect(Activity activity) {
		BluetoothLeClass.getBleClass().bluetoothIsOpen(activity);
		BluetoothLeClass.getBleClass().connectDevice(device);
		connected();
	}

	/** The link comes up: the app discovers the service and subscribes. */
	public void connected() {
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
	}

	/** The treadmill notifies one status frame; the app handles it when the main looper runs. */
	public void send(String hex) {
		// Same UUID as the real characteristic; properties and permissions don't matter for a
		// notification handed straight to the callback.
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid("0000FFB2"), 0, 0);
		c.setValue(ByteUtils.hexStringToBytes(hex));
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
	}

	/** The treadmill notifies one status frame and the app handles it. */
	public void report(String hex) {
		send(hex);
		// Runs what the app posted to the main thread while handling the frame.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last command frame written, the poll left out. */
	public String lastCommand() {
		synchronized (written) {
			for (int i = written.size() - 1; i >= 0; i--) {
				// Commands start with fa, as the poll does, which is why the poll is excluded by
				// value; the 01 00 descriptor write never matches.
				if (written.get(i).startsWith("fa") && !POLL.equals(written.get(i))) {
					return written.get(i);
				}
			}
		}
		return null;
	}
}
