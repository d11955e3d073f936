/*
 * Scans for Bluetooth LE devices through the shared BluetoothLeClass, lists them, and connects to
 * the one the user picks. Each scan result is added to the adapter, and a Handler message then
 * redraws the list on the UI thread. The activity registers itself as the RefreshView target, so a
 * connected state reported through refresh closes the screen once. Scans start only from the scan
 * button, with a 5000 ms duration and the handler passed along.
 */
package com.brinevan.runmachine.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.adapter.ConnectBleDeviceAdapter;
import com.brinevan.runmachine.manager.BluetoothLeClass;
import com.brinevan.runmachine.model.MachineModel;

/**
 * @ClassName: ConnectBleActivity
 * <p>
 * @Description: 连接蓝牙
 */

@SuppressLint("NewApi")
public class ConnectBleActivity extends Activity implements BluetoothLeClass.RefreshView,
		View.OnClickListener {

	private ListView deviceList;
	private ConnectBleDeviceAdapter adapter;
	private Button scanBtn;
	private Handler handler;
	private BluetoothLeClass bLeClass;
	ImageView headImg;
	private Animation operatingAnim;
	/**
	 * Becomes 1 on the first connected refresh, so the toast and finish happen only once even if
	 * refresh is called again.
	 */
	private int isFinish = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The enable request is fired before super.onCreate, and its result is not awaited. The
		// screen is built either way.
		if (!BluetoothLeClass.getBleClass().bluetoothIsOpen(this)) {
			// 开启蓝牙
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_ble_activity_view);
		BluetoothLeClass.getBleClass().setRefreshView(this);
		init();
		setTitleBar();
	}

	private void setTitleBar() {
		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.connect_ble_activity_title_bar_tv);
		Button finishBtn = (Button) findViewById(R.id.top_view_of_haved_right_menu_btn);
		finishBtn.setVisibility(View.VISIBLE);
		finishBtn.setText(getResources().getString(R.string.bang_ding_nothing));
		finishBtn.setOnClickListener(this);
	}

	private void init() {
		initAnim();
		scanBtn = (Button) findViewById(R.id.bluetooth_scan_anim_btn);
		scanBtn.setOnClickListener(this);
		deviceList = (ListView) findViewById(R.id.device_list);
		adapter = new ConnectBleDeviceAdapter(this);
		deviceList.setAdapter(adapter);
		// Scan results may arrive off the UI thread, so list updates are posted here. Every
		// message redraws the list, and a message with what 1 also stops the scan button's
		// animation.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					scanBtn.clearAnimation();
				}
				adapter.notifyDataSetChanged();
			}
		};
		bLeClass = BluetoothLeClass.getBleClass();
		// finish only schedules the close, so init still goes on to register the scan callback and
		// the item listener below.
		if (!bLeClass.isSupporteBle(ConnectBleActivity.this)) {
			finish();
		}
		bLeClass.setScanCallBack(new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// The empty message with what 0 redraws the list but leaves the animation running.
				adapter.addDevice(device);
				handler.sendEmptyMessage(0);
			}

		});
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any scan still running is stopped before the selection is handled.
				if (bLeClass.getIsScaning()) {
					bLeClass.scanLeDevice(false, 0, null);
				}
				adapter.setClickPosition(position);
				adapter.notifyDataSetChanged();
				scanBtn.clearAnimation();
				Log.i("lbs log",
						"蓝牙名称: "
								+ ((BluetoothDevice) adapter.getItem(position))
										.getName());
				String deviceName = ((BluetoothDevice) adapter.getItem(position)).getName();
				// Only a name that starts with the required prefix gets a connection attempt, and
				// then the screen closes at once without waiting for refresh. A null or different
				// name shows a toast and keeps the list open.
				if (deviceName != null && deviceName.startsWith("OGAWA-0972-")) {
					bLeClass.connectDevice((BluetoothDevice) adapter
							.getItem(position));
					finish();
				} else {
					Toast.makeText(ConnectBleActivity.this, "请选择以“OGAWA-0972-”开头的设备",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void initAnim() {
		operatingAnim = AnimationUtils.loadAnimation(ConnectBleActivity.this,
				R.anim.bluetooth_scan_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	@Override
	public void refresh(MachineModel machineModel, boolean connectState) {
		// Example: the first call with connectState true and isFinish 0 shows the toast and
		// finishes. Later calls see isFinish 1 and do nothing, as do calls with connectState
		// false.
		if (connectState && isFinish == 0) {
			Toast.makeText(ConnectBleActivity.this, "连接成功!", Toast.LENGTH_SHORT)
					.show();
			isFinish = 1;
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bluetooth_scan_anim_btn:
			// Taps during a running scan are ignored, so only one animated 5000 ms scan runs at a
			// time.
			if (!bLeClass.getIsScaning()) {
				scanBtn.startAnimation(operatingAnim);
				bLeClass.scanLeDevice(true, 5000, handler);
			}
			break;

		// The right title button skips binding and goes straight to the home screen.
		case R.id.top_view_of_haved_right_menu_btn:
			Intent homeIntent = new Intent(this, RunMachineHomeActivity.class);
			startActivity(homeIntent);
			finish();
			break;
		default:
			break;
		}
	}
}
