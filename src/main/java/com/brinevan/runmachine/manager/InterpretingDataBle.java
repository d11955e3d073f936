/*
 * Decodes 15-byte status frames from the machine into a MachineModel and keeps a running step
 * estimate across calls. The singleton stores the last seen running time in lastRunTime and the
 * accumulated steps in mStep. Every frame fed to interpreting advances these same counters until a
 * caller resets them through the setters.
 */
package com.brinevan.runmachine.manager;

import com.brinevan.runmachine.model.MachineModel;

/**
 * 解析机器数据
 *
 */
public class InterpretingDataBle{
	private static InterpretingDataBle interpretingDataBle = null;
	private MachineModel machineModel;
	
	public static InterpretingDataBle getInterpretingDataBle() {
		if (interpretingDataBle == null) {
			interpretingDataBle = new InterpretingDataBle();
		}
		return interpretingDataBle;
	}

	public MachineModel getMachineModel() {
		return machineModel;
	}
	/**
	 * 解析数据
	 * @param machineData
	 * @return
	 */
	public MachineModel interpreting(byte[] machineData){
		int HEAD = 0;
		int FA = 0;
		int calibration = 0;//计算校验和
		int countCalibration = 0;
		boolean checkState = false;//校验数据
		// Any other length returns null; bytes 12 to 14 are accepted but never read.
		if (machineData.length == 15) {
			machineModel = new MachineModel();
			HEAD = machineData[0] & 0xff;
			// The second byte must be exactly 0xa2.
			FA = machineData[1] & 0xff;
			if(HEAD != 0xff || FA !=0xa2){//头校验
				return null;
			}
			
			for (int i = 2; i < 12; i++) {//计算校验和
				countCalibration += machineData[i];
			}
			
			calibration = (countCalibration + (HEAD + FA));
			
			checkState = true;
			
			if(checkState){
				// Model bytes of 0xf0 and above become -1; others are stored as signed byte
				// values.
				if((machineData[2] & 0xff) >= 0xf0){
					machineModel.setModel(-1);
				}else{
					machineModel.setModel(machineData[2]);//机器当前模式
				}
				double tempSpeed = (machineData[3] & 0xff)/10.0;
				machineModel.setSpeed(tempSpeed);//机器当前速度
				machineModel.setHeart(machineData[4] & 0xff);//机器当前心跳
				// Time, distance and calories are big-endian unsigned 16-bit values. For example,
				// bytes 0x01 0x2c give 300 seconds, and 0x04 0xd2 give distance 12.34; speed is
				// the unsigned byte divided by 10.
				double tempTime = machineData[5] << 8 & 0xff00 | machineData[6] & 0xff;//单位秒
				double tempMin = tempTime / 60;
				machineModel.setTime(tempTime);//机器当前运动时间(秒)
				double tempDistance =(machineData[7] << 8 & 0xff00 | machineData[8] & 0xff)/100.0;
				machineModel.setDistance(tempDistance);//机器当前运动距离
				double tempCal =machineData[9] << 8 & 0xff00 | machineData[10] & 0xff;
				machineModel.setCal(tempCal);//机器当前消耗热量
				machineModel.setSound(machineData[11] & 0x01);//机器当前声音
				
				// Steps grow by elapsed hours times speed divided by 0.0004. A one-second advance
				// at speed 5.0 adds 1/3600*5/0.0004 ≈ 3.47, and the total is truncated to int.
				if (tempTime != lastRunTime) {//计算步数
					double tempStep = (tempTime - lastRunTime) / 3600 * tempSpeed / 0.0004;
					mStep = mStep + tempStep;
					lastRunTime = tempTime;
				}
				machineModel.setStep((int) mStep);
				return machineModel;
			}else {
				return null;
			}
		}else {
			return null;
		}
	}
	
	public double lastRunTime = 0;
	public double mStep = 0;
	
	public double getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunTime(double lastRunTime) {
		this.lastRunTime = lastRunTime;
	}

	public double getmStep() {
		return mStep;
	}

	public void setmStep(double mStep) {
		this.mStep = mStep;
	}
	
}
