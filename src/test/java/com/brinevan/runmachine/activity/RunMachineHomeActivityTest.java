/*
 * Checks the treadmill home screen through the Treadmill rule. The tests pass status frames to its
 * report method and read the frame the screen wrote back from lastCommand. open sets up a user
 * with both targets on, builds and connects the screen, and zeroes the shared InterpretingDataBle
 * run time and step count. The tests cover the values shown for a running frame and what remains
 * of the step and time targets, the exact frame each button writes in each state, and that the
 * run's steps are uploaded once when the frames that follow RUNNING arrive.
 */
package com.brinevan.runmachine.activity;

import static com.brinevan.runmachine.TestSupport.call;
import static com.brinevan.runmachine.TestSupport.message;
import static com.brinevan.runmachine.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.TestSupport;
import com.brinevan.runmachine.appwidget.ProgressView;
import com.brinevan.runmachine.manager.InterpretingDataBle;
import com.brinevan.runmachine.manager.Treadmill;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.util.PreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RunMachineHomeActivityTest {
	/**
	 * Running-state frame reused by all three tests.
	 */
	private static final String RUNNING = "ff a2 01 23 78 00 96 00 7d 00 50 01 00 00 00";
	@Rule
	public Treadmill treadmill = new Treadmill();
	private RunMachineHomeActivity a;

	private void open(String userId) {
		UserModel u = new UserModel();
		u.setUserId(userId);
		u.setOpenSteps(true);
		u.setOpenTimes(true);
		UserModelManager.setUserModel(u);
		a = Robolectric.buildActivity(RunMachineHomeActivity.class).setup().get();
		treadmill.connect(a);
		InterpretingDataBle.getInterpretingDataBle().setLastRunTime(0);
		InterpretingDataBle.getInterpretingDataBle().setmStep(0);
	}

	private int image(ImageView v) {
		// A screen image may be set as the drawable or as the background. Either way, the resource
		// id it was created from is returned for comparison.
		return shadowOf(v.getDrawable() != null ? v.getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void statusFrameShowsValuesAndRemainingAgainstTarget() {
		// Targets are stored under the user id followed by the key, so user 7 reads
		// 7targetStepNum.
		PreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "7targetStepNum", 6000);
		PreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "7targetTimeNum", 30);
		open("7");
		treadmill.report(RUNNING); // 150 s at 3.5: 364 steps
		assertEquals("3.5", text(a, R.id.home_layout1_speed_tv));
		assertEquals(R.drawable.home_land_main_ring_in7, image((ImageView) a.findViewById(R.id.home_layout1_iv)));
		assertEquals("120", text(a, R.id.activity_run_machine_land_heart_tv));
		assertEquals("1.25", text(a, R.id.activity_run_machine_land_step_tv));
		assertEquals("80", text(a, R.id.activity_run_machine_land_heat_tv));
		assertEquals("2", text(a, R.id.activity_run_machine_land_time_tv));
		// The 6000-step target minus the frame's 364 steps leaves 5636.
		assertEquals("5636", text(a, R.id.home_layout2_remaining_data_tv));
		ProgressView progress = (ProgressView) a.findViewById(R.id.home_layout2_progressView);
		assertEquals(6000, progress.getMaxCount());

		a.findViewById(R.id.activity_home_run_machine_switch_btn).performClick();
		// The switch button moves the remaining view to the 30-minute time target.
		assertEquals("30分钟", text(a, R.id.home_layout2_remaining_target_tv));
		treadmill.report("fe a2 01 3c 78 00 96 00 7d 00 50 01 00 00 00");
		// The speed label still reads 3.5 after this frame.
		assertEquals("3.5", text(a, R.id.home_layout1_speed_tv));
		treadmill.report(RUNNING);
		// The 30-minute target minus the frame's 150 s (2.5 min) leaves 27.5.
		assertEquals("27.5", text(a, R.id.home_layout2_remaining_data_tv));
		assertEquals(30, progress.getMaxCount());

		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.viewGroup);
		// The indicator dots follow the pager: only the second dot shows the checked image.
		assertEquals(R.drawable.view_page_no_check, image((ImageView) dots.getChildAt(0)));
		assertEquals(R.drawable.view_page_check, image((ImageView) dots.getChildAt(1)));
		// speed and heart bytes of 128 and more are unsigned
		treadmill.report("ff a2 01 82 8c 00 96 00 7d 00 50 01 00 00 00");
		assertEquals("13.0 140", text(a, R.id.home_layout1_speed_tv) + " " + text(a, R.id.activity_run_machine_land_heart_tv));
	}

	/**
	 * Taps the button and returns the last frame written, which is null when the screen wrote
	 * nothing.
	 */
	private String click(int id) {
		a.findViewById(id).performClick();
		return treadmill.lastCommand();
	}

	/**
	 * Reads the dialog's text and then dismisses it, so the next dialog read is a new one.
	 */
	private String dialogSays() {
		String msg = message();
		ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_one_btn).performClick();
		return msg;
	}

	@Test
	public void buttonsWriteCheckedCommandFrames() {
		open(null);
		treadmill.report("ff a2 00 23 00 00 00 00 00 00 00 01 00 00 00");
		click(R.id.activity_home_run_machine_speed_add_btn);
		assertEquals("请先开始跑步", dialogSays());
		// While the treadmill is not running, the speed button writes no frame.
		assertNull(treadmill.lastCommand());
		click(R.id.activity_home_run_machine_start_run_btn);
		assertEquals("跑步机即将启动，请站稳后开始运动", dialogSays());
		assertEquals("fa 01 06 ff a1 01 23 01 c5 25", treadmill.lastCommand());

		treadmill.report(RUNNING);
		// Start pressed while running writes a different frame from the first start.
		assertEquals("fa 01 06 ff a1 02 23 01 c6 27", click(R.id.activity_home_run_machine_start_run_btn));
		// add raises the speed by 0.5, submit lowers it
		assertEquals("fa 01 06 ff a1 01 28 01 ca 2f", click(R.id.activity_home_run_machine_speed_add_btn));
		assertEquals("fa 01 06 ff a1 01 1e 01 c0 1b", click(R.id.activity_home_run_machine_speed_submit_btn));
		assertEquals("fa 01 06 ff a1 00 23 01 c4 23", click(R.id.activity_home_run_machine_stop_run_btn));
		treadmill.report("ff a2 02 23 78 00 96 00 7d 00 50 01 00 00 00");
		// After this frame, start writes the same frame as the first start again.
		assertEquals("fa 01 06 ff a1 01 23 01 c5 25", click(R.id.activity_home_run_machine_start_run_btn));
	}

	@Test
	public void firstStandbyAfterRunUploadsTheRunOnce() throws Exception {
		UserModel user = TestSupport.account();
		final String query = "userId=" + user.getUserId() + "&token=" + user.getToken();
		open(user.getUserId());
		treadmill.report(RUNNING);
		// The same frame is sent twice, to check that the run is uploaded only once.
		treadmill.report("ff a2 00 00 78 00 96 00 7d 00 50 01 00 00 00");
		treadmill.report("ff a2 00 00 78 00 96 00 7d 00 50 01 00 00 00");
		TestSupport.idleUntil(() -> call("appuser/get_appuser.do", query).getJSONObject("data").getInt("totalStep") > 0);
		// The extra wait leaves time for a second upload, so the exact total of 364 shows that
		// none happened.
		Thread.sleep(300);
		assertEquals(364, call("appuser/get_appuser.do", query).getJSONObject("data").getInt("totalStep"));
	}
}
