/*
 * Covers the target, settings and feedback screens. The first test sets step and time targets for
 * user 77 and then for a guest. It checks that the set button offers nothing while the switch is
 * off, that confirming stores the value under a key prefixed with the user id (none for the
 * guest), and that stopping the screen saves both switches as on in the user's database row. The
 * second checks that feedback needs a user id and that each settings row starts its page. The
 * third checks the feedback form's contact and text rules before the upload and the thank-you
 * dialog.
 */
package com.brinevan.runmachine.activity;

import static com.brinevan.runmachine.TestSupport.message;
import static com.brinevan.runmachine.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.TestSupport;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.provider.SqliteDataProvider;
import com.brinevan.runmachine.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/** The colours of the switch's thumb and track as they show now. */
	private static String switchColours(Switch s) {
		// getCurrent returns the drawable for the current state, so the colours differ once the
		// switch is checked.
		return ((GradientDrawable) s.getThumbDrawable().getCurrent()).getColor().getDefaultColor() + " "
				+ ((GradientDrawable) s.getTrackDrawable().getCurrent()).getColor().getDefaultColor();
	}

	@Test
	public void targetsArePickedConfirmedAndStoredPerUserOrForTheGuestAndTheSwitchesOnStop() {
		UserModel user = new UserModel();
		user.setUserId("77");
		UserModelManager.setUserModel(user);
		SqliteDataProvider db = new SqliteDataProvider(RuntimeEnvironment.getApplication());
		// The row is created first, so the switch states written on stop can be read back below.
		db.createUserByModel(user);
		ActivityController<SportTargetActivity> c = Robolectric.buildActivity(SportTargetActivity.class).setup();
		SportTargetActivity a = c.get();
		NumberPicker picker = (NumberPicker) a.findViewById(R.id.sport_target_np);
		// switch off: nothing offered
		picker.setValue(11);
		a.findViewById(R.id.sport_target_set_target_btn).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		Switch steps = (Switch) a.findViewById(R.id.activity_sport_target_steps_toggle_btn);
		String off = switchColours(steps);
		steps.performClick();
		assertNotEquals(off, switchColours(steps));
		a.findViewById(R.id.sport_target_set_target_btn).performClick();
		// Value 11 shows as 6000 and the guest's value 3 below as 2000; both fit 500 × (value +
		// 1).
		assertTrue(message(), message().contains("6000"));
		ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_two_sure_btn).performClick();

		a.findViewById(R.id.sport_target_time_rbtn).performClick();
		c.pause().resume(); // the time tab keeps its minutes
		assertEquals(a.getString(R.string.sport_target_minute_tv), text(a, R.id.sport_target_np_tv));
		a.findViewById(R.id.activity_sport_target_times_toggle_btn).performClick();
		picker.setValue(29);
		a.findViewById(R.id.sport_target_set_target_btn).performClick();
		// Value 29 shows as 30 minutes, one more than the value.
		assertTrue(message(), message().contains("30"));
		ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_two_sure_btn).performClick();

		assertEquals("6000 30 6000 30", text(a, R.id.activity_sport_target_steps_tv) + " " + text(a, R.id.activity_sport_target_times_tv)
				+ " " + PreferencesUtils.getInt(a, "77targetStepNum") + " " + PreferencesUtils.getInt(a, "77targetTimeNum"));
		// Stopping the screen is what writes the two switch states to the user's row.
		c.pause().stop();
		UserModel row = db.searchUserByModel("77").get(0);
		assertTrue(row.isOpenSteps() && row.isOpenTimes());

		UserModelManager.setUserModel(new UserModel());
		SportTargetActivity guest = Robolectric.buildActivity(SportTargetActivity.class).setup().get();
		guest.findViewById(R.id.activity_sport_target_steps_toggle_btn).performClick();
		((NumberPicker) guest.findViewById(R.id.sport_target_np)).setValue(3);
		guest.findViewById(R.id.sport_target_set_target_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_two_sure_btn).performClick();
		// The guest has no user id, so the key has no prefix.
		assertEquals(2000, PreferencesUtils.getInt(guest, "targetStepNum"));
	}

	@Test
	public void settingsOpenTheirPagesAndFeedbackOnlyWhenSignedIn() throws Exception {
		UserModelManager.setUserModel(new UserModel());
		SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
		a.findViewById(R.id.activity_set_suggest_back_llayout).performClick();
		assertEquals(a.getString(R.string.simple_dialog_please_login_first), message());
		// Sets the id on the model the manager already holds, so the next tap on the same row
		// opens feedback.
		UserModelManager.getUserModel().setUserId("5");
		assertEquals(SuggestBackActivity.class, open(a, R.id.activity_set_suggest_back_llayout).getClass());

		Activity push = open(a, R.id.activity_set_message_push_llayout);
		assertEquals(a.getString(R.string.message_push_title_bar_tv), text(push, R.id.top_view_of_haved_center_menu_title_tv));
		WebView about = (WebView) open(a, R.id.activity_set_about_use_llayout).findViewById(R.id.about_webview);
		// The about row and the problems row each load their own page into their web view.
		assertEquals("http://runmachine.example/appguides!show.do", shadowOf(about).getLastLoadedUrl());
		WebView problems = (WebView) open(a, R.id.activity_set_nomal_problem_llayout).findViewById(R.id.common_problem_webview);
		assertEquals("http://runmachine.example/questions!show.do", shadowOf(problems).getLastLoadedUrl());
	}

	@Test
	public void feedbackChecksContactAndTextThenIsUploadedAndThanked() throws Exception {
		UserModel user = TestSupport.account();
		UserModelManager.setUserModel(user);
		SuggestBackActivity a = Robolectric.buildActivity(SuggestBackActivity.class).setup().get();
		EditText contact = (EditText) a.findViewById(R.id.activity_suggest_back_contact_edt);
		contact.setText("1391234");
		a.findViewById(R.id.activity_suggest_back_sure_btn).performClick();
		// A seven-digit contact is refused before the text is checked.
		assertEquals(a.getString(R.string.suggest_back_activity_contant_is_error), message());
		contact.setText(user.getPhone());
		a.findViewById(R.id.activity_suggest_back_sure_btn).performClick();
		// With the account's phone as contact, the empty text is what is refused.
		assertEquals(a.getString(R.string.suggest_back_activity_suggest_null), message());

		((EditText) a.findViewById(R.id.activity_suggest_back_msg_edt)).setText("The belt slips at 8 km/h");
		a.findViewById(R.id.activity_suggest_back_sure_btn).performClick();
		// The upload goes to the server, so the test waits until the success dialog appears.
		TestSupport.idleUntil(() -> a.getString(R.string.suggest_back_activity_suggest_success).equals(message()));
		ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_one_btn).performClick();
		assertTrue(a.isFinishing());
	}

	/** Taps the row and starts the screen it asked for. */
	@SuppressWarnings("unchecked")
	private static Activity open(Activity from, int row) throws Exception {
		from.findViewById(row).performClick();
		// Reads the class name of the screen the tap asked for, loads it by name and builds it.
		// The cast is unchecked, hence the suppression.
		String screen = shadowOf(from).getNextStartedActivity().getComponent().getClassName();
		return Robolectric.buildActivity((Class<Activity>) Class.forName(screen)).setup().get();
	}
}
