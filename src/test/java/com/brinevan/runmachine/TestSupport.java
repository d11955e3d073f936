package com.brinevan.runmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.server.RunMachineServer;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Shared by the tests: the app's server replacement, waiting for replies on the main looper, and screen text. */
public class TestSupport {
	private static RunMachineServer server;

	/** Starts the server replacement once per sandbox and points the app's setting at it. */
	public static RunMachineServer server() throws Exception {
		if (server == null) {
			server = new RunMachineServer(0);
		}
		System.setProperty("runmachine.server", "http://127.0.0.1:" + server.getPort() + "/");
		return server;
	}

	/** Runs the main looper, where the HTTP callbacks arrive, until done holds (about 4 s at most). */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	/** A form-encoded POST to the server replacement; its JSON reply. */
	public static JSONObject call(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("runmachine.server") + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** A new account (random 139 mobile, password "pw1"), registered and signed in at the server replacement. */
	public static UserModel account() throws Exception {
		RunMachineServer s = server();
		String mobile = "139" + (10000000 + new Random().nextInt(89999999));
		call("appuser/getRegistersms.do", "mobile=" + mobile);
		String code = s.lastSmsCode(mobile);
		assertEquals(1, call("appuser/saveOrUpdate.do", "Mobile=" + mobile + "&Password=pw1&smsCode=" + code).getInt("statusCode"));
		JSONObject data = call("appuser/applogin.do", "mobile=" + mobile + "&password=pw1").getJSONObject("data");
		return new Gson().fromJson(data.toString(), UserModel.class);
	}

	/** The message of the latest SimpleDialog, else "". */
	public static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.msg_dialog_tv);
		return t == null ? "" : t.getText().toString();
	}

	/** Text of the TextView id on the activity. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
