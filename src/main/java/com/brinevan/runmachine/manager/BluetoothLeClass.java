/*
 * Manages one Bluetooth Low Energy link to a machine. It checks support and adapter state, scans
 * with a caller-supplied callback, connects to a chosen device, subscribes to notifications and
 * writes hex commands. Callers first pass an Activity through isSupporteBle or bluetoothIsOpen,
 * because bluetoothIsOpen fills the adapter that scanning and connecting use, and must register a
 * RefreshView before a connection yields data. Notifications arrive on the GATT callback, are
 * posted to a Handler, decoded by InterpretingDataBle and handed to RefreshView.refresh together
 * with a connection flag. A background thread started in the constructor keeps writing one fixed
 * command every 800 ms, which only reaches the device once service discovery has filled the write
 * characteristic.
 */
package com.brinevan.runmachine.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brinevan.runmachine.model.MachineModel;
import com.brinevan.runmachine.util.ByteUtils;
import com.brinevan.runmachine.util.Log;

import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothLeClass {

	private String TAG = BluetoothLeClass.class.getSimpleName();
	// 定义本地变量
	private Activity activity;
	// 定义唯一该类引用
	private static BluetoothLeClass bLeClass = null;
	// 本地蓝牙适配器
	private BluetoothAdapter bluetoothAdapter = null;
	// 扫描回调函数
	private BluetoothAdapter.LeScanCallback scanCallback;
	// 标示是否在扫描
	private boolean isScaning = false;
	// 蓝牙服务连接接口
	private BluetoothGatt mBluetoothGatt = null;
	// 蓝牙服务连接接口连接回调函数
	private BluetoothGattCallback mGattCallback = null;
	// GATT服务
	private BluetoothGattService mBluetoothGattService = null;
	// 蓝牙连接接收命令特征接口（用来获取命令）
	private BluetoothGattCharacteristic bGattCharacteristic;
	// 蓝牙连接发送命令特征接口（用来下发命令）
	private BluetoothGattCharacteristic sGattCharacteristic;
	// 界面刷新
	private RefreshView refreshView = null;

	/**
	 * Runs the endless 800 ms send loop; it is created once and nothing stops it.
	 */
	private Thread thread;
	/**
	 * Last device passed to connectDevice; it is reused to reopen the GATT link after a
	 * disconnect.
	 */
	private BluetoothDevice device;
	
	/**
	 * Created in initData without an explicit Looper, so it binds to the thread that first calls
	 * getBleClass and moves notification handling there, off the GATT callback thread.
	 */
	private Handler handler;
	/** Set by onConnectionStateChange: true only while the link is up. */
	private volatile boolean connectState = false;
	private Message msg;
	private Bundle bundle;

	/**
	 * Starting the send loop before the callbacks exist does no harm, because sendData does
	 * nothing while sGattCharacteristic is null.
	 */
	private BluetoothLeClass() {
		sendCommand();
		initData();
	}

	/**
	 * 获取BluetoothLeClass实例
	 */
	public static BluetoothLeClass getBleClass() {
		// Lazy creation is unsynchronised, and the thread making the first call is the one the
		// internal Handler binds to.
		if (bLeClass == null) {
			bLeClass = new BluetoothLeClass();
		}
		return bLeClass;
	}

	/**
	 * 不断下发数据
	 */
	private void sendCommand() {
		if (thread == null) {
			thread = new Thread() {
				public void run() {
					super.run();
					// Loops forever: an interrupt is only printed, and after each 800 ms pause the
					// write is attempted whether or not a device is connected, with its result
					// ignored.
					while (true) {
						try {
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						sendData("fa 01 06 ff a1 0f 00 00 af 65");
					}
				}
			};
			thread.start();
		}
	}

	private void initData() {
		mGattCallback = new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status,
					int newState) {
				// Once connected, service discovery must run before any characteristic exists; its
				// result arrives in onServicesDiscovered.
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					Log.w(TAG, "状态改变为连接");
					connectState = true;
					mBluetoothGatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					Log.w(TAG, "状态改变为未连接");
					connectState = false;
					// On disconnect the dropped GATT is closed, a fresh GATT connection to the same
					// device is opened with the same callback, and the view is refreshed with a null
					// model and no connection.
					gatt.close();
					mBluetoothGatt = device.connectGatt(activity, false,
							mGattCallback);
					Log.e("==========", mBluetoothGatt.connect() + "");
					refreshView.refresh(null, false);
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					mBluetoothGattService = mBluetoothGatt
							.getService(UUID.fromString("0000FFB0-0000-1000-8000-00805F9B34FB"));// 实现通讯外围设备交互时所需的服务
					bGattCharacteristic = mBluetoothGattService
							.getCharacteristic(UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB"));// 通讯特征
					mBluetoothGatt.setCharacteristicNotification(
							bGattCharacteristic, true);
					// Enabling notifications locally is not enough: the standard client
					// characteristic configuration descriptor (0x2902) must also be written on the
					// device so it starts sending them.
					BluetoothGattDescriptor descriptor = bGattCharacteristic
							.getDescriptor(UUID
									.fromString("00002902-0000-1000-8000-00805f9b34fb"));
					descriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					mBluetoothGatt.writeDescriptor(descriptor);
					// The write characteristic is looked up with the same UUID as the notify one,
					// so commands and incoming data share one characteristic; setting it here is
					// what lets sendData(String) start writing.
					sGattCharacteristic = mBluetoothGattService
							.getCharacteristic(UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB"));
					Log.w("-----------", "GATT连接成功");
				} else {
					Log.w(TAG, "GATT连接失败");
				}
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
				Log.w(TAG, "GATT处于read状态 " + System.currentTimeMillis() + " "
						+ ByteUtils.bytesToHexString(characteristic.getValue()));

			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
				Log.w(TAG, "GATT处于write状态 " + System.currentTimeMillis() + " "
						+ ByteUtils.bytesToHexString(characteristic.getValue()));
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic) {
				// A new Message and Bundle are built per notification, so each notification's
				// bytes travel to the Handler thread in their own message.
				msg = new Message();
				bundle = new Bundle();
				bundle.putByteArray("data", characteristic.getValue());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// interpreting returns null for frames that are not 15 bytes or fail the header
				// check, so refresh can receive a null model; the connection flag is the link's
				// state as the GATT callback last reported it.
				MachineModel machineModel = InterpretingDataBle.getInterpretingDataBle().interpreting(msg.getData().getByteArray("data"));
				refreshView.refresh(machineModel, connectState);
			}
		};

	}

	/** 判断设备是否支持BLE */
	public boolean isSupporteBle(Activity activity) {
		// Stores the Activity that connectGatt later uses as its Context.
		this.activity = activity;
		return this.activity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/** 初始化本地蓝牙适配器 */
	public boolean bluetoothIsOpen(Activity activity) {
		this.activity = activity;
		boolean isOpen = false;
		// 初始化本地蓝牙适配器
		final BluetoothManager bluetoothManager = (BluetoothManager) this.activity.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) { // 检查初始化涉及到的传递是否成功
			bluetoothAdapter = bluetoothManager.getAdapter();
			// 检查蓝牙是否已开启
			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
				isOpen = true;
		}
		return isOpen;
	}

	/** 获取本地蓝牙适配器 */
	public BluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}

	/** 扫描设备 */
	public void scanLeDevice(final boolean enable, final int period,
			final Handler handler) {
		// Requires bluetoothIsOpen and setScanCallBack beforehand. With enable true the scan stops
		// after period milliseconds and message 1 is sent to the caller's handler; for example,
		// period 10000 yields message 1 ten seconds later.
		if (enable) {
			// 在一段时间后暂停扫描
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isScaning = false;
					bluetoothAdapter.stopLeScan(scanCallback);
					handler.sendEmptyMessage(1);
				}
			}, period);
			isScaning = true;
			bluetoothAdapter.startLeScan(scanCallback);
		} else {
			isScaning = false;
			bluetoothAdapter.stopLeScan(scanCallback);
		}
	}

	/** 连接指定设备 */
	public boolean connectDevice(BluetoothDevice device) {
		this.device = device;
		boolean isConnected = false;
		// Returns false when bluetoothIsOpen has not filled the adapter or the device has no
		// address.
		if (bluetoothAdapter == null || device.getAddress() == null) {
			Log.w(TAG, "本地蓝牙设备未初始化或其它蓝牙设备地址为空");
			return isConnected;
		}
		// While a link is up the new request is refused with false; a GATT left from a dropped
		// link is closed before the new one is opened.
		if (mBluetoothGatt != null) {
			if (connectState) {
				Log.w(TAG, "设备已在连接状态，请先关闭正在连接的设备");
				return isConnected;
			}
			mBluetoothGatt.close();
		}
		// autoConnect false makes a direct connection attempt. A true result means only that the
		// request was issued; the actual state arrives in onConnectionStateChange.
		mBluetoothGatt = device.connectGatt(activity, false, mGattCallback);
		isConnected = true;
		Log.w(TAG, "连接设备成功");
		return isConnected;
	}

	/** 获取当前设备的服务 */
	public BluetoothGattService getService() {
		return mBluetoothGattService;
	}

	/** 发送数据给机器 */
	public boolean sendData(String data) {
		boolean isSend = false;
		// Returns false until service discovery has set sGattCharacteristic; ByteUtils converts
		// the hex string to bytes before the write.
		if (sGattCharacteristic != null) {
			sGattCharacteristic.setValue(ByteUtils.hexStringToBytes(data));
			if (mBluetoothGatt != null) {
				isSend = mBluetoothGatt.writeCharacteristic(sGattCharacteristic);
			}
		}
		return isSend;
	}

	/** 发送数据给机器 */
	public boolean sendData(byte[] value) {
		boolean isSend = false;
		// Writes raw bytes to bGattCharacteristic, the same characteristic the String overload
		// writes through.
		if (bGattCharacteristic != null && mBluetoothGatt != null) {
			bGattCharacteristic.setValue(value);
			isSend = mBluetoothGatt.writeCharacteristic(bGattCharacteristic);
		}
		return isSend;
	}

	/** 获取机器数据 */
	public void getData() {
		
	}

	/** 断开服务连接 */
	public void close() {
		// Closing releases the GATT object and nulls it, so connectDevice opens a new one and
		// getConnectState returns false.
		connectState = false;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/** 获取是否连接设备 */
	public boolean getConnectState() {
		boolean isConnected = false;
		// The state the GATT callback last reported; it starts no reconnect.
		if (mBluetoothGatt != null) {
			Log.e("++++++++++++", connectState + ";");
			isConnected = connectState;
		}
		return isConnected;
	}

	/** 获取是否正在扫描 */
	public boolean getIsScaning() {
		return isScaning;
	}

	/** 设置扫描回调函数 */
	public void setScanCallBack(BluetoothAdapter.LeScanCallback scanCallback) {
		this.scanCallback = scanCallback;
	}

	/** 设置刷新界面接口 */
	public void setRefreshView(RefreshView refreshView) {
		this.refreshView = refreshView;
	}

	/** 刷新界面接口 */
	public interface RefreshView {
		/**
		 * Receives each decoded MachineModel (null after a disconnect or a rejected frame) and a
		 * connection flag, on the Handler's thread.
		 */
		void refresh(MachineModel machineModel, boolean isConnect);
	}
}
