/*
 * Counts steps from the accelerometer. Each reading's vector length is compared with the last one,
 * and a step is counted when a rise turns into a fall at a value above the threshold, at least the
 * minimum interval after the last step, while StepService.flag is true. The count goes into the
 * shared static CURRENT_SETP.
 */
package com.brinevan.runmachine.manager;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.brinevan.runmachine.service.StepService;

/**
 * 计步：加速度合值的每个波峰（超过阈值，且距上一步足够久）记一步，累加到 CURRENT_SETP；
 * 只在 StepService.flag 为 true（跑步中、未暂停）时计数。
 */
public class StepDetector implements SensorEventListener {

	/** 当前步数，计步服务写，跑步页的轮询线程读 */
	public static volatile int CURRENT_SETP = 0;

	/** 波峰至少要达到的加速度合值 (m/s²)，静止时约为 9.8 */
	private static final float PEAK_THRESHOLD = 11.5f;
	/** 两步之间的最短时间 (ns) */
	private static final long MIN_STEP_INTERVAL = 250000000L;

	/**
	 * Vector length of the previous reading; starts at 0, so the first reading always counts as
	 * rising.
	 */
	private float lastMagnitude;
	private boolean rising;
	/**
	 * Sensor timestamp in ns of the last counted step. It starts at 0, so the first peak is never
	 * blocked by the interval.
	 */
	private long lastStepTime;

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		// 上一个值是波峰：之前在上升（平顶不算转折），现在开始下降
		if (StepService.flag && rising && magnitude < lastMagnitude && lastMagnitude > PEAK_THRESHOLD
				&& event.timestamp - lastStepTime > MIN_STEP_INTERVAL) {
			// For example, readings 10, 12, 11 count one step when 11 arrives: it was rising, 11 <
			// 12, and 12 > 11.5.
			CURRENT_SETP++;
			lastStepTime = event.timestamp;
		}
		// Equal readings keep the old direction, so a flat top followed by a fall still counts as
		// one peak.
		if (magnitude != lastMagnitude) {
			rising = magnitude > lastMagnitude;
		}
		lastMagnitude = magnitude;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
