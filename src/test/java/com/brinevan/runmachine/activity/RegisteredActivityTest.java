/*
 * Checks the registration screen against the test server. The code button with no phone number
 * shows a prompt. With a number, it starts a countdown and the server records an SMS code. A wrong
 * code then gives an error dialog. The code read back from the server gives a success dialog,
 * whose button closes the screen.
 */
package com.brinevan.runmachine.activity;

import static com.brinevan.runmachine.TestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.TestSupport;
import com.brinevan.runmachine.server.RunMachineServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisteredActivityTest {

	@Test
	public void smsCodeCountsDownAndRegistrationGivesStatusDialogs() throws Exception {
		RunMachineServer server = TestSupport.server();
		String m = "13712340007";
		RegisteredActivity a = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		Button codeBtn = (Button) a.findViewById(R.id.activity_registered_verification_coe_btns);
		codeBtn.performClick(); // no phone yet
		// Runs the posted work, so the prompt dialog exists before its message is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.register_activity_input_tel_is_null), message());
		((EditText) a.findViewById(R.id.activity_register_tel_edt)).setText(m);
		codeBtn.performClick();
		// The first tick after the tap shows 59 followed by the seconds label.
		String tick = "59" + a.getString(R.string.register_activity_seccond);
		TestSupport.idleUntil(() -> tick.equals(codeBtn.getText().toString()));
		a.RUN_STATE = false; // ends the countdown thread
		// Waits until the server has issued a code for this number, so it can be read back below.
		TestSupport.idleUntil(() -> server.lastSmsCode(m) != null);
		((EditText) a.findViewById(R.id.activity_registered_pass_edt)).setText("pw7");
		EditText codeEdt = (EditText) a.findViewById(R.id.activity_registered_verification_code_edt);
		codeEdt.setText("wrong");
		a.findViewById(R.id.activity_registered_register_btn).performClick();
		TestSupport.idleUntil(() -> a.getString(R.string.register_activity_erification_code_error).equals(message()));
		// The code the server sent for this number is typed in, so the second registration
		// succeeds.
		codeEdt.setText(server.lastSmsCode(m));
		a.findViewById(R.id.activity_registered_register_btn).performClick();
		TestSupport.idleUntil(() -> a.getString(R.string.register_activity_register_success).equals(message()));
		ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_one_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
