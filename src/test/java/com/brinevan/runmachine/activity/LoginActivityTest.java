/*
 * Covers the login screen's entry paths: startup under DemoApplication, skipping login when the
 * cached Local_Id has a matching SQLite row, and phone sign-in with each validation dialog. It
 * also covers the no-account trial that writes guest targets, QQ and Weibo sign-in through
 * RunMachineServer, and the WeChat auth request. setUp puts an empty UserModel into
 * UserModelManager before each test, so a user signed in by one test does not carry into the next.
 * Paths that reach the server wait with idleUntil, because replies arrive as callbacks on the main
 * looper.
 */
package com.brinevan.runmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.TestSupport;
import com.brinevan.runmachine.application.DemoApplication;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.provider.SqliteDataProvider;
import com.brinevan.runmachine.util.PreferencesUtils;
import com.tencent.mm.sdk.openapi.LocalWXAPI;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		UserModelManager.setUserModel(new UserModel());
	}

	/**
	 * Compares by class name. getNextStartedActivity removes the intent it returns, so each call
	 * sees the next started screen.
	 */
	static void assertStarted(Activity a, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Each call builds a new activity through create, start and resume, so the cached-user check
	 * in its startup runs again.
	 */
	private LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void startRunsDemoApplicationAndShowsLoginScreen() {
		assertTrue(app instanceof DemoApplication);
		LoginActivity a = login();
		assertEquals(a.getString(R.string.home_title_bar_tv), TestSupport.text(a, R.id.top_view_of_haved_center_menu_title_tv));
		assertTrue(a.findViewById(R.id.login_activity_login_btn).isShown());
	}

	@Test
	public void cachedUserSkipsLoginAndOpensDeviceBinding() {
		PreferencesUtils.putString(app, "Local_Id", "u7");
		assertFalse(login().isFinishing()); // no row for u7 yet: the login screen stays
		UserModel u = new UserModel();
		u.setUserId("u7");
		// Once the row exists, the next build finishes at once and hands the stored user to
		// UserModelManager.
		new SqliteDataProvider(app).createUserByModel(u);
		LoginActivity a = login();
		assertTrue(a.isFinishing());
		assertStarted(a, BangDingDeviceActivity.class);
		assertEquals("u7", UserModelManager.getUserModel().getUserId());
	}

	@Test
	public void phoneSignInShowsEntryDialogsThenStoresUserAndOpensDeviceBinding() throws Exception {
		String m = TestSupport.account().getPhone();
		LoginActivity a = login();
		// Five attempts paired by index: an empty phone, a 7-digit phone, an empty password, a
		// wrong password, and an 11-digit number that was never registered.
		String[] tels = { "", "1371234", m, m, "13712340009" };
		String[] passes = { "pw1", "pw1", "", "bad", "pw1" };
		int[] msgs = { R.string.login_activity_input_tel_is_null, R.string.login_activity_input_tel_is_error,
				R.string.login_activity_input_pass_is_null, R.string.login_activity_input_pass_is_error,
				R.string.login_activity_input_tel_is_not_exit };
		for (int i = 0; i < msgs.length; i++) {
			signIn(a, tels[i], passes[i]);
			String want = a.getString(msgs[i]);
			// idleUntil returns at once for a message that is already shown, so the same wait
			// serves checks made on the screen and replies from the server.
			TestSupport.idleUntil(() -> want.equals(TestSupport.message()));
		}
		signIn(a, m, "pw1");
		TestSupport.idleUntil(a::isFinishing);
		assertStarted(a, BangDingDeviceActivity.class);
		// On success the id is stored as Local_Id and set in UserModelManager, and a SQLite row
		// with the phone is saved under it.
		String id = PreferencesUtils.getString(app, "Local_Id");
		assertEquals(id, UserModelManager.getUserModel().getUserId());
		assertEquals(m, new SqliteDataProvider(app).searchUserByModel(id).get(0).getPhone());
	}

	private void signIn(LoginActivity a, String tel, String pass) {
		((EditText) a.findViewById(R.id.login_activity_tel_phone_edt)).setText(tel);
		((EditText) a.findViewById(R.id.login_activity_password_edt)).setText(pass);
		a.findViewById(R.id.login_activity_login_btn).performClick();
		// One idle runs work posted by the click; anything waiting on HTTP is left to the caller's
		// idleUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tryWithoutAccountOpensHomeWithGuestTargets() {
		LoginActivity a = login();
		a.findViewById(R.id.login_activity_no_account_try_tv).performClick();
		assertStarted(a, RunMachineHomeActivity.class);
		// The guest targets are 6000 for steps and 30 for time.
		assertEquals(6000, PreferencesUtils.getInt(app, "targetStepNum"));
		assertEquals(30, PreferencesUtils.getInt(app, "targetTimeNum"));
	}

	@Test
	public void qqAndWeiboSignInRegisterOnServerAndOpenDeviceBinding() throws Exception {
		TestSupport.server();
		LoginActivity a = login();
		int[] buttons = { R.id.login_activity_qq_btn, R.id.login_activity_weibo_btn };
		// There are three rounds: QQ, Weibo, then QQ again. The button is buttons[i % 2], so round
		// 2 taps the QQ button once more.
		String[] sources = { "qq", "weibo", "qq" };
		String[] ids = new String[3];
		for (int i = 0; i < 3; i++) {
			String source = sources[i];
			a.findViewById(buttons[i % 2]).performClick();
			TestSupport.idleUntil(() -> source.equals(PreferencesUtils.getString(app, "isThirdLogin")));
			assertStarted(a, BangDingDeviceActivity.class);
			ids[i] = PreferencesUtils.getString(app, "Local_Id");
			assertEquals(ids[i], UserModelManager.getUserModel().getUserId());
			assertFalse(new SqliteDataProvider(app).searchUserByModel(ids[i]).isEmpty());
			// Cleared so the next round's wait passes only when that round writes its own source.
			PreferencesUtils.putString(app, "isThirdLogin", null);
		}
		assertEquals(ids[0], ids[2]); // the server knows the QQ account again by its source
		// signed in again, the cached user keeps its one row and its target switches
		List<UserModel> rows = new SqliteDataProvider(app).searchUserByModel(ids[0]);
		// Signing in twice with the QQ account must update its one row, not add a second one.
		assertEquals(1, rows.size());
		// The stored row still has steps on, while the user in memory has times on.
		assertTrue(rows.get(0).isOpenSteps() && UserModelManager.getUserModel().isOpenTimes());
	}

	@Test
	public void weChatButtonsSendAuthRequestAndWritePreference() {
		// lastReq is static and outlives a single click, so it is cleared first to prove this
		// click set it.
		LocalWXAPI.lastReq = null;
		login().findViewById(R.id.login_activity_weixin_btn).performClick();
		assertEquals("snsapi_userinfo", LocalWXAPI.lastReq.scope);
		assertEquals("login", PreferencesUtils.getString(app, "weixin"));
		LocalWXAPI.lastReq = null;
		Robolectric.buildActivity(WeiXinActivity.class).setup().get().findViewById(R.id.weixinActivityBtn).performClick();
		assertEquals("snsapi_userinfo", LocalWXAPI.lastReq.scope);
		// The weixin preference records which screen sent the request: login from the login
		// screen, jieru from WeiXinActivity.
		assertEquals("jieru", PreferencesUtils.getString(app, "weixin"));
	}
}
