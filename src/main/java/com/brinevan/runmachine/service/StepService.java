/*
 * While it runs, this service registers StepDetector on the default accelerometer at game rate.
 * flag is true from onCreate until onDestroy, which turns it off and unregisters the detector.
 */
package com.brinevan.runmachine.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.brinevan.runmachine.manager.StepDetector;

/**
 * 计步服务：运行期间把 StepDetector 注册到加速度传感器；flag 从启动到停止为 true。
 */
public class StepService extends Service {

	/** 跑步页的轮询线程读它，暂停和继续时跑步页也会改它 */
	public static volatile boolean flag = false;

	private SensorManager sensorManager;
	private StepDetector stepDetector;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the listener is registered, so the first readings can already be counted.
		flag = true;
		stepDetector = new StepDetector();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(stepDetector, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		flag = false;
		// Unregistering stops the callbacks; CURRENT_SETP keeps its value, since nothing here
		// resets it.
		sensorManager.unregisterListener(stepDetector);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service can only be started and stopped.
		return null;
	}
}
