/*
 * Plays a full outdoor run on the run screen with a fake accelerometer and fake GPS fixes. The
 * fields sensors, accelerometer and nanos are set at the start of the test and used by sample. It
 * checks, in order: the step count, calories, distance and timer after a series of strides; the
 * route drawn from fixes; pausing by long press and resuming; finishing; a second run's separate
 * route; two broadcast toasts; and that the polling thread ends with the screen.
 */
package com.brinevan.runmachine.activity;

import static com.brinevan.runmachine.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.brinevan.runmachine.R;
import com.brinevan.runmachine.TestSupport;
import com.brinevan.runmachine.manager.StepDetector;
import com.brinevan.runmachine.service.StepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RunActivityTest {
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	/**
	 * Running sensor clock in nanoseconds. sample only adds to it, so each event carries a later
	 * timestamp than the one before.
	 */
	private long nanos;

	/** One accelerometer sample of the given magnitude, ms after the last one. */
	private void sample(float magnitude, long ms) {
		// Milliseconds become nanoseconds: a 200 ms gap adds 200,000,000.
		nanos += ms * 1000000L;
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0, 0, magnitude}).setTimestamp(nanos).build());
	}

	/**
	 * Sends one GPS fix at the given latitude and a fixed longitude, then advances the main looper
	 * by two seconds so the listeners run.
	 */
	private void fix(LocationManager lm, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(116.3);
		l.setTime(System.currentTimeMillis());
		// Both the wall time and the elapsed-realtime time are set, because the platform counts a
		// Location as complete only with both.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void runCountsStepsShowsStatsDrawsRouteAndPauses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(sm);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		// Cleared first, so the assertion after start shows that the service set it.
		StepService.flag = false;

		ActivityController<RunActivity> screen = Robolectric.buildActivity(RunActivity.class).setup();
		RunActivity run = screen.get();
		BaiduMap map = ((MapView) run.findViewById(R.id.bmapView)).getMap();
		View startBtn = run.findViewById(R.id.run_activity_start_run_btn);
		View pauseRow = run.findViewById(R.id.run_activity_two_btn_layout);
		// a long press before the run starts does not pause, and a fix before it draws nothing
		startBtn.performLongClick();
		assertEquals(View.INVISIBLE, pauseRow.getVisibility());
		// This fix arrives before the run starts. The polyline count after the run's own two fixes
		// shows it is not part of the route.
		fix(lm, 39.90);

		startBtn.performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(StepService.class.getName(), started.getComponent().getClassName());
		ServiceController<StepService> service = Robolectric.buildService(StepService.class, started).create();
		assertTrue(StepService.flag);
		// 40 stride peaks, each with a jitter peak too soon after it, and a low bump that is no step
		for (int i = 0; i < 40; i++) {
			sample(9.8f, 200);
			sample(14f, 100);
			sample(9.8f, 50);
			sample(13f, 50);
			sample(9.8f, 50);
			sample(10.5f, 100);
		}
		// A final baseline sample ends the last peak of the series.
		sample(9.8f, 100);
		assertEquals(40, StepDetector.CURRENT_SETP);
		// Waits until the screen has shown the values for the 40 steps.
		TestSupport.idleUntil(() -> "1.00".equals(text(run, R.id.run_activity_cal_tv)));
		assertEquals("0.02", text(run, R.id.run_activity_milleage_tv));
		// A real second passes so the run timer can move off zero.
		Thread.sleep(1000);
		TestSupport.idleUntil(() -> !"00:00:00".equals(text(run, R.id.run_activity_time_tv)));

		fix(lm, 39.91);
		fix(lm, 39.92);
		// The two fixes during the run make a single polyline of two points.
		assertEquals(1, map.overlays.size());
		assertEquals(2, ((PolylineOptions) map.overlays.get(0)).points.size());

		startBtn.performLongClick();
		assertEquals(View.VISIBLE, pauseRow.getVisibility());
		// The long press during the run shows the pause row and clears the service flag.
		assertTrue(!StepService.flag);
		// strides while paused do not count
		for (int i = 0; i < 6; i++) {
			sample(9.8f, 200);
			sample(14f, 100);
		}
		sample(9.8f, 100);
		assertEquals(40, StepDetector.CURRENT_SETP);
		run.findViewById(R.id.run_activity_pause_run_btn).performClick();
		assertTrue(StepService.flag);
		// a peak held for two samples is one step
		for (int i = 0; i < 12; i++) {
			sample(9.8f, 200);
			sample(14f, 100);
			sample(14f, 50);
		}
		sample(9.8f, 200);
		// The 12 held peaks add 12 steps to the earlier 40, giving 52, and resuming has hidden the
		// pause row again.
		assertEquals(52, StepDetector.CURRENT_SETP);
		assertEquals(View.INVISIBLE, pauseRow.getVisibility());
		run.findViewById(R.id.run_activity_finish_run_btn).performClick();
		assertEquals(StepService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The service is destroyed by hand, because the controller built it outside the activity.
		service.destroy();
		// the next run draws its own route only
		startBtn.performClick();
		fix(lm, 39.95);
		fix(lm, 39.96);
		// Still one overlay of two points, so the first run's route is no longer on the map.
		assertEquals(1, map.overlays.size());
		assertEquals(2, ((PolylineOptions) map.overlays.get(0)).points.size());

		app.sendBroadcast(new Intent("network error"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络出错", ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent("permission check error"));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the start of the toast text is checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("key"));
		// the polling thread ends with the screen
		Thread poll = ReflectionHelpers.getField(run, "thread");
		screen.pause().stop().destroy();
		// Waits up to two seconds; a thread still alive after that fails the test.
		poll.join(2000);
		assertFalse(poll.isAlive());
	}
}
