/*
 * Drives the sport-record and share screens under Robolectric. The first test stores one step
 * record for today through the call helper and opens the record screen for that user. It checks
 * that sharing before any column is tapped gives a hint. Then, for each of the day, week and month
 * buttons, it waits for a new chart and taps across it until the share text for the record
 * appears. Finally it confirms the last dialog and checks the started share screen. The second
 * test starts the share screen from a hand-built intent, checks its labels, taps the four platform
 * buttons and checks the saved PNG and the logged completions.
 */
package com.brinevan.runmachine.activity;

import static com.brinevan.runmachine.TestSupport.call;
import static com.brinevan.runmachine.TestSupport.message;
import static com.brinevan.runmachine.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.TestSupport;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.UserModel;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RecordAndShareTest {

	@Test
	public void dayWeekAndMonthAreDrawnATappedColumnOffersItsShareAndShareBeforeATapGivesTheHint() throws Exception {
		UserModel user = TestSupport.account();
		Calendar today = Calendar.getInstance();
		// The quoted %20 in the pattern puts a URL-encoded space between date and time, because
		// the value goes straight into the query string passed to call.
		String now = new SimpleDateFormat("yyyy-MM-dd'%20'HH:mm:ss").format(today.getTime());
		call("appstep/saveOrUpdate.do", "userId=" + user.getUserId() + "&subTime=" + now + "&step=1200&distance=0.9&calories=40&stime=12");
		UserModelManager.setUserModel(user);
		SportRecordActivity a = Robolectric.buildActivity(SportRecordActivity.class).setup().get();
		// No column has been tapped yet, so the share button must answer with the touch hint
		// rather than a share dialog.
		a.findViewById(R.id.sport_record_activity_share_btn).performClick();
		assertEquals(a.getString(R.string.share_activity_msg_touch_share_msg), message());

		ViewGroup chart = (ViewGroup) a.findViewById(R.id.sport_record_activity_acharengine_layout);
		int[] periods = { R.id.sport_record_activity_rbtn_day, R.id.sport_record_activity_rbtn_week, R.id.sport_record_activity_rbtn_month };
		int day = today.get(Calendar.DATE);
		// Expected titles: the day of the month; the week of the month as (day - 1) / 7 + 1, so
		// day 15 gives (14 / 7) + 1 = 3; and the month plus one, because Calendar.MONTH counts
		// from zero.
		String[] titles = { day + "一天", "第" + ((day - 1) / 7 + 1) + "周一周", (today.get(Calendar.MONTH) + 1) + "月份" };
		for (int i = 0; i < periods.length; i++) {
			// The current histogram is kept so the wait below can tell the newly drawn chart from
			// the previous one. For the first period there is none yet.
			View old = i == 0 ? null : chart.getChildAt(0);
			a.findViewById(periods[i]).performClick();
			TestSupport.idleUntil(() -> chart.getChildCount() == 1 && chart.getChildAt(0) != old);
			View histogram = chart.getChildAt(0);
			// The histogram is given a size by hand so that the touch coordinates below fall
			// inside it.
			histogram.layout(0, 0, 480, 400);
			String shared = titles[i] + "运动了0.90km,相当于步行1200步,消耗了40.00kcal";
			// The column's position is not known, so taps sweep the 480 pixel width at mid height
			// in 4 pixel steps. The sweep stops as soon as the dialog text matches. If no column
			// matches, the assert below fails.
			for (int x = 0; !message().equals(shared) && x < 480; x += 4) {
				histogram.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 200, 0));
				histogram.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 200, 0));
			}
			assertEquals(shared, message());
			// The totals are the same for every period, because the one stored record lies inside
			// the day, the week and the month alike.
			assertEquals("0.90km 12.00min 40.00kcal", text(a, R.id.sport_record_activity_total_distance) + " "
					+ text(a, R.id.sport_record_activity_total_time) + " " + text(a, R.id.sport_record_activity_total_kcal));
		}
		// The dialog still open is the one from the month tap, so confirming it starts the share
		// screen with type month.
		ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_two_sure_btn).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("month", share.getStringExtra("type"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareShowsTheRecordAndHandsTheSavedWindowToEachPlatform() throws Exception {
		// External storage must read as mounted, or the platform buttons save nothing; the end of
		// this test shows this.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserModelManager.setUserModel(new UserModel());
		Intent record = new Intent().putExtra("type", "day").putExtra("time", "18").putExtra("steps", "1200")
				.putExtra("distance", "0.90").putExtra("kcal", "40.00").putExtra("stime", "12.00");
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class, record).setup().get();
		// no user name: the placeholder
		String shown = "";
		for (int id : new int[] { R.id.share_activity_person_name_tv, R.id.share_activity_run_time_tv, R.id.share_activity_run_step_total_tv,
				R.id.share_activity_about_mileage_tv, R.id.share_activity_about_cal_tv, R.id.share_activity_about_step_tv }) {
			shown += " " + text(a, id);
		}
		// The leading space comes from the loop, which puts a space before every label, the first
		// one included.
		assertEquals(" " + a.getString(R.string.person_info_ni_cheng) + " 18日 1200 0.90 40.00 12.00", shown);

		for (int id : new int[] { R.id.share_activity_weixin_btn, R.id.share_activity_friend_btn, R.id.share_activity_weibo_btn,
				R.id.share_activity_qq_btn }) {
			a.findViewById(id).performClick();
		}
		// The platform taps leave test.png in external storage. Its width equals the decor view's
		// width, which shows the whole window was captured.
		byte[] png = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "test.png").toPath());
		assertEquals(a.getWindow().getDecorView().getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		// onComplete only logs, once per share and once for Weibo's authorize
		assertEquals(5, ShadowLog.getLogsForTag("runmachine").stream().filter(l -> l.msg.equals("onComplete")).count());
		// no storage: nothing is saved or shared
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, the count below stays at 5, so this tap adds no completion.
		a.findViewById(R.id.share_activity_qq_btn).performClick();
		assertEquals(5, ShadowLog.getLogsForTag("runmachine").stream().filter(l -> l.msg.equals("onComplete")).count());
	}
}
