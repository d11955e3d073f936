/*
 * Tests the profile screen against RunMachineServer. The first test loads a seeded profile, edits
 * sex, age and name through the popup picker, submits, and checks what the server stored. It then
 * gets the no-permission dialog for an unknown id and logs out. The second test walks the avatar
 * action sheet: a cancelled camera starts nothing further, while a gallery pick passes through
 * crop and ends as text in selfIcons and as the head image. pick and choose drive the popup and
 * the sheet.
 */
package com.brinevan.runmachine.activity;

import static com.brinevan.runmachine.TestSupport.call;
import static com.brinevan.runmachine.TestSupport.message;
import static com.brinevan.runmachine.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.TestSupport;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.util.ImageUtils;
import com.brinevan.runmachine.util.PreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics lets Bitmap.compress and BitmapFactory work on real pixels, which the avatar
 * size checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonInfoActivityTest {

	@Test
	public void profileIsFetchedEditedSubmittedRefusedForAnUnknownUserAndLoggedOut() throws Exception {
		UserModel user = TestSupport.account();
		// Seeds name Lee, sex 1 and age 10 on the server before the screen fetches them.
		call("appuser/update.do", "userId=" + user.getUserId() + "&userName=Lee&sex=1&age=10");
		UserModelManager.setUserModel(user);
		PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		TestSupport.idleUntil(() -> "Lee".equals(text(a, R.id.person_info_name_tv)));
		assertEquals("男 10", text(a, R.id.person_info_sex_tv) + " " + text(a, R.id.person_info_age_tv));

		// Picker value 1 shows 女, yet the server then stores sex 0, while the seeded sex 1 showed
		// 男. The picker index and the server's sex code therefore differ.
		pick(a, R.id.person_info_sex_rlayout, 1);
		// The age row is then set to 42.
		assertEquals(10, pick(a, R.id.person_info_age_rlayout, 42)); // the picker opens at the current age, the lowest too
		assertEquals("女 42", text(a, R.id.person_info_sex_tv) + " " + text(a, R.id.person_info_age_tv));
		((EditText) a.findViewById(R.id.person_info_name_tv)).setText("Wang");
		a.findViewById(R.id.top_view_of_haved_right_menu_btn).performClick();
		TestSupport.idleUntil(() -> a.getString(R.string.person_info_user_message_update_success).equals(message()));
		JSONObject stored = call("appuser/get_appuser.do", "userId=" + user.getUserId() + "&token=" + user.getToken()).getJSONObject("data");
		// After the submit the server holds Wang, sex 0 and age 42.
		assertEquals("Wang 0 42", stored.getString("userName") + " " + stored.getString("sex") + " " + stored.getString("age"));

		// an unknown user: 5001
		UserModelManager.getUserModel().setUserId("999999");
		// The same submit with that id must end in the no-permission dialog instead of success.
		a.findViewById(R.id.top_view_of_haved_right_menu_btn).performClick();
		TestSupport.idleUntil(() -> a.getString(R.string.person_info_no_quan_xian).equals(message()));

		a.findViewById(R.id.person_info_exit_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_two_sure_btn).performClick();
		// Confirming the two-button dialog logs out: Local_Id becomes the literal exits, and the
		// screen finishes.
		assertEquals("exits", PreferencesUtils.getString(a, "Local_Id"));
		assertTrue(a.isFinishing());
		// the next start stays on the login screen, with the phone filled in
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(user.getPhone(), text(login, R.id.login_activity_tel_phone_edt));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedStoredInSelfIconsAndShownAndACancelledCameraStopsThere() throws Exception {
		// An empty user, because the avatar flow needs no account or server.
		UserModelManager.setUserModel(new UserModel());
		PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		Intent camera = choose(a, "拍照");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// The cancelled camera result leaves no further intent, so no crop is started.
		assertNull(shadowOf(a).getNextStartedActivity());

		Intent gallery = choose(a, "相册");
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.getAction() + " " + gallery.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 120 by 90 PNG served as the picked content lets later decoding be checked by its size.
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivity();
		// The gallery result leads to the crop action on the same uri.
		assertEquals("com.android.camera.action.CROP " + picked, crop.getAction() + " " + crop.getData());
		// An empty result intent is enough for the avatar to be set.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());

		String icon = UserModelManager.getUserModel().getSelfIcons();
		// Decoding selfIcons with ImageUtils gives width 120, the picked image's own width.
		assertEquals(120, ((BitmapDrawable) ImageUtils.byteToDrawable(icon)).getBitmap().getWidth());
		ImageView head = (ImageView) a.findViewById(R.id.person_info_head_iv);
		// The head view shows height 90 from the same image.
		assertEquals(90, ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight());
	}

	/** Picks the value in the row's picker; the value it opened at. */
	private static int pick(PersonInfoActivity a, int row, int value) {
		a.findViewById(row).performClick();
		// The popup is taken as the app's latest popup window, so this must run right after the
		// row's click.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		NumberPicker picker = (NumberPicker) pop.findViewById(R.id.pop_person_info_np);
		// Read before setValue so the caller can check where the picker opened.
		int opened = picker.getValue();
		picker.setValue(value);
		pop.findViewById(R.id.sure_btn).performClick();
		return opened;
	}

	/** Taps the avatar, then the action sheet's entry of that title; the intent it started. */
	private static Intent choose(PersonInfoActivity a, String title) {
		a.findViewById(R.id.person_info_head_iv).performClick();
		// Idling lets the action sheet dialog appear before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<View>();
		// Entries are matched by their visible text inside the dialog's window, and the first
		// match is tapped.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// Idling again lets the tap start its intent before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}
}
