/*
 * Logs when the media scanner starts and when it finishes, with the URI carried in the broadcast.
 * Any other action is ignored.
 */
package com.brinevan.runmachine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinevan.runmachine.util.Log;

/**
 * 媒体扫描开始和结束的广播，只记日志。
 */
public class ScanSdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is compared with the constant on the left, so a null action just matches
		// neither branch.
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			Log.i("lbs log", "开始扫描SD卡: " + intent.getData());
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			Log.i("lbs log", "扫描SD卡完成: " + intent.getData());
		}
	}
}
