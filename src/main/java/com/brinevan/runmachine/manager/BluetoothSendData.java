/*
 * Builds a ten-field hex command frame from model, speed and sound values and writes it through
 * BluetoothLeClass.sendData(String). Each input is left-padded to two hex digits. Their values are
 * summed with fixed constants into a low-byte check field, and a second low-byte check is derived
 * from that total. The result of the write is ignored.
 */
package com.brinevan.runmachine.manager;

import com.brinevan.runmachine.util.Log;

/**
 * 通过蓝牙控制machine
 *
 */
public class BluetoothSendData {

	private static BluetoothSendData bleSendData = null;
	private String HEAD = "fa";
	private String COMMAND_ID = "01";
	private String DATA_LENGTH = "06";
	private String sDataOne = "ff";
	private String sDataTwo = "a1";
	private String dData;
	private String cData;
	private String data;
	private String fcs;
	private int dataInt;
	private int totalDataInt;
	private int dDataInt;
	private int totalFCSInt;

	public static BluetoothSendData getBleSendData() {
		if (bleSendData == null) {
			bleSendData = new BluetoothSendData();
		}
		return bleSendData;
	}

	/**
	 * Example: model 1, speed a, sound 0 give D fields 01 0a 00 and dDataInt 11. Then 11+416=427
	 * is 0x1ab, so cData is ab. dataInt is 11+416+171=598, and adding 411 gives 1009 = 0x3f1, so
	 * fcs is f1 and the frame is fa 01 06 ff a1 01 0a 00 ab f1.
	 */
	public void setDataString(String model,String speed,String sound) {
		//不足两位补零
		if (model.length() < 2) {
			model = "0"+model;
		}
		if (speed.length() < 2) {
			speed = "0"+speed;
		}
		if (sound.length() < 2) {
			sound = "0"+sound;
		}
		//按十六进制解析
		Integer modelInteger = Integer.valueOf(model, 16);
		Integer speedInteger = Integer.valueOf(speed, 16);
		Integer soundInteger = Integer.valueOf(sound, 16);
		dData = model+" "+speed+" "+sound;//D数据包
		dDataInt = modelInteger + speedInteger + soundInteger;
		Log.i("dDataInt: "+dDataInt);
		
		totalDataInt = dDataInt + 156 + 120 + 120+20;
		cData = Integer.toHexString(totalDataInt);//转为十六进制字符串
		// totalDataInt is at least 416, so its hex form always has three or more digits and only
		// the low byte is kept; the same holds for fcs.
		if (cData.length() > 2) {
			cData = cData.substring(cData.length()-2, cData.length());//校验和截取后两位
		}
		data = sDataOne+" "+sDataTwo+" "+dData+" "+cData;
		
		dataInt = dDataInt + 156 + 120 + 120 + 20 + Integer.valueOf(cData, 16);
		totalFCSInt = dataInt + 115 + 96 + 100 + 100;
		fcs = Integer.toHexString(totalFCSInt);
		if (fcs.length() > 2) {
			fcs = fcs.substring(fcs.length()-2, fcs.length());
		}
		String allData = HEAD + " "
				+ COMMAND_ID + " "
				+ DATA_LENGTH + " "
				+ data + " "
				+ fcs;
		BluetoothLeClass.getBleClass().sendData(allData);
	}

}
