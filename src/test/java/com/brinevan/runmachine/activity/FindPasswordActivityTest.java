/*
 * Walks password recovery against RunMachineServer. A 7-digit number gets the tel-error dialog,
 * with the cancel label on its one button, and a registered number gets the code-sent toast.
 * Submitting the server's code with new8 ends in the success dialog, after which the server signs
 * in with new8.
 */
package com.brinevan.runmachine.activity;

import static com.brinevan.runmachine.TestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

	@Test
	public void smsCodeThenResetLetsNewPasswordSignIn() throws Exception {
		// A fresh account with password pw1, so the reset changes a real server record.
		String m = TestSupport.account().getPhone();
		FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		EditText tel = (EditText) a.findViewById(R.id.fin_password_activity_tel_phone_edt);
		tel.setText("1371234");
		a.findViewById(R.id.find_password_activity_verification_coe_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.login_activity_input_tel_is_error), message());
		// the dialog's button shows the label the screen gives it
		Button one = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_one_btn);
		assertEquals(a.getString(R.string.simple_dialog_btn_cancel), one.getText().toString());
		tel.setText(m);
		a.findViewById(R.id.find_password_activity_verification_coe_btn).performClick();
		String sent = a.getString(R.string.register_activity_message_code_sended);
		// The code request is answered over HTTP, with its callback on the main looper, so the
		// test waits for the toast.
		TestSupport.idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		a.RUN_STATE = false; // ends the countdown thread
		((EditText) a.findViewById(R.id.fin_password_activity_verification_coe_edt)).setText(TestSupport.server().lastSmsCode(m));
		((EditText) a.findViewById(R.id.fin_password_activity_new_password_edt)).setText("new8");
		// The code typed is the server's record of its last SMS to m, which is the one this screen
		// requested.
		a.findViewById(R.id.find_password_activity_btn).performClick();
		String done = a.getString(R.string.find_password_activity_find_password_success);
		TestSupport.idleUntil(() -> done.equals(message()));
		// statusCode 1 proves the server now holds new8.
		assertEquals(1, TestSupport.call("appuser/applogin.do", "mobile=" + m + "&password=new8").getInt("statusCode"));
	}
}
