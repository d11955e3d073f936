package com.brinevan.runmachine.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描到的蓝牙设备列表，每个地址只显示一次；行显示设备名，无名时显示地址。
 */
public class ConnectBleDeviceAdapter extends BaseAdapter {

	private Activity context;
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private int clickPosition = -1;

	public ConnectBleDeviceAdapter(Activity context) {
		this.context = context;
	}

	/**
	 * Called once per advertisement, possibly off the UI thread. The list is changed on the UI
	 * thread, ahead of the notify the activity posts there, so the ListView never sees a count
	 * it was not told about.
	 */
	public void addDevice(final BluetoothDevice device) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (BluetoothDevice d : devices) {
					if (d.getAddress().equals(device.getAddress())) {
						return;
					}
				}
				devices.add(device);
			}
		});
	}

	/** getView marks the row at this position as the tapped one. */
	public void setClickPosition(int clickPosition) {
		this.clickPosition = clickPosition;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		TextView nameTv = (TextView) convertView.findViewById(android.R.id.text1);
		BluetoothDevice device = devices.get(position);
		nameTv.setText(device.getName() != null ? device.getName() : device.getAddress());
		convertView.setBackgroundColor(position == clickPosition ? Color.GRAY : Color.TRANSPARENT);
		return convertView;
	}
}
