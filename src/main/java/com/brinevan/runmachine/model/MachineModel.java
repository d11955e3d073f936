/*
 * One status report of the treadmill, decoded by InterpretingDataBle.
 */
package com.brinevan.runmachine.model;

/**
 * 机器状态
 */
public class MachineModel {
	/**
	 * Plain int, and no setter checks the value, so a caller may store a code outside the four
	 * listed.
	 */
	private int model;// 模式: 0 待机, 1 运行, 2 暂停, -1 其它
	private double speed;// 速度
	private int heart;// 心跳
	/**
	 * Held in seconds as a double; for example, 125 is shown as 2 min 5 s only if the caller
	 * converts it.
	 */
	private double time;// 运动时间(秒)
	private double distance;// 距离
	private double cal;// 热量
	/**
	 * Stored as a number, so callers test against 0 or 1.
	 */
	private int sound;// 声音 0/1
	/**
	 * A separate count held in this report, with no link to StepDetector's counter.
	 */
	private int step;// 步数

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public int getHeart() {
		return heart;
	}

	public void setHeart(int heart) {
		this.heart = heart;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getCal() {
		return cal;
	}

	public void setCal(double cal) {
		this.cal = cal;
	}

	public int getSound() {
		return sound;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
