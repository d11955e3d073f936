/*
 * Static wrappers over android.util.Log; i(msg) logs under a fixed tag.
 */
package com.brinevan.runmachine.util;

/**
 * 日志
 */
public class Log {
	private static final String TAG = "runmachine";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
