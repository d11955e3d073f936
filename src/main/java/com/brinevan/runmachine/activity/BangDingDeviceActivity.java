/*
 * Entry screen for binding a device. It reads the shared BluetoothLeClass connection state and
 * shows it through the main button's label and image. Taps then lead to the home screen or to
 * ConnectBleActivity for scanning. The activity keeps no Bluetooth state of its own; it only
 * queries the singleton, both in onStart and on each tap.
 */
package com.brinevan.runmachine.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.manager.BluetoothLeClass;

/**
 * @ClassName: BangDingDeviceActivity
 * <p>
 * @Description: 绑定设备
 */
public class BangDingDeviceActivity extends Activity implements View.OnClickListener {

	private Button bangDingBtn;
	private TextView noBangDingTv;
	private LinearLayout noBangDingLl;
	private ImageView bleIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bangding);
		setTitleBar();
		init();
	}

	private void init() {
		bangDingBtn = (Button) findViewById(R.id.bang_ding_activity_device_btn);
		bangDingBtn.setOnClickListener(this);
		noBangDingTv = (TextView) findViewById(R.id.bang_ding_activity_no_device_tv);
		noBangDingTv.setOnClickListener(this);
		noBangDingLl = (LinearLayout) findViewById(R.id.layout2);
		noBangDingLl.setOnClickListener(this);
		bleIv = (ImageView) findViewById(R.id.img_view);
	}

	private void setTitleBar() {
		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.bang_ding_title_bar_tv);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again on every return to this screen, for example after ConnectBleActivity
		// finishes. So the button reads start-run when connected and bind-device otherwise.
		if (BluetoothLeClass.getBleClass().getConnectState()) {
			bangDingBtn.setText(getResources().getString(
					R.string.bang_ding_start_run));
			bleIv.setImageResource(R.drawable.bangding_img);
		} else {
			bangDingBtn.setText(getResources().getString(
					R.string.bang_ding_device_btn));
			bleIv.setImageResource(R.drawable.no_bangding_img);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bang_ding_activity_device_btn:
			// If Bluetooth is off, this asks the system to enable it with request code 1 and
			// returns. The next tap checks the state again.
			if (!BluetoothLeClass.getBleClass().bluetoothIsOpen(this)) {
				// 开启蓝牙
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1);
				return;
			} else {
				// When already connected, the button acts as start-run and replaces this screen
				// with the home screen.
				if (BluetoothLeClass.getBleClass().getConnectState()) {
					Intent bleActivity = new Intent(this,
							RunMachineHomeActivity.class);
					startActivity(bleActivity);
					finish();
					return;
				}
			}
			// Bluetooth is on but no device is connected, so the scanning screen opens on top of
			// this one. onStart refreshes the labels when the user comes back.
			Intent intent = new Intent(this, ConnectBleActivity.class);
			startActivity(intent);
			break;
		// The skip text opens the home screen without binding and removes this screen.
		case R.id.bang_ding_activity_no_device_tv:
			Intent homeActivity = new Intent(this,
					RunMachineHomeActivity.class);
			startActivity(homeActivity);
			finish();
			break;

		default:
			break;
		}
	}

}
