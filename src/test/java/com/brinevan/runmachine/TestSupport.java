package com.brinevan.runmachine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinevan.runmachine.server.RunMachineServer;

import java.util.concurrent.Callable;

/** Shared by the tests: the app's server replacement, and waiting for replies on the main looper. */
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
}
