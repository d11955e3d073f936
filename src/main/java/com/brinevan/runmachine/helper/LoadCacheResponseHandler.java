/*
 * Reads the reply body as a JSONObject and hands it to a LoadDatahandler: onSuccess, or onFailure
 * on a network or HTTP error or a body that is not JSON, then onFinish. The callbacks arrive on
 * the looper of the thread that built the handler (the main thread for every caller).
 */
package com.brinevan.runmachine.helper;

import org.json.JSONObject;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 返回数据处理
 */
public class LoadCacheResponseHandler extends AsyncHttpResponseHandler {
	private LoadDatahandler mHandler;

	public LoadCacheResponseHandler(Context context, LoadDatahandler handler) {
		this.mHandler = handler;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String body = null;
		JSONObject response;
		try {
			body = new String(responseBody, getCharset());
			response = new JSONObject(body);
		} catch (Exception e) {// 空的或不是JSON
			mHandler.onFailure(e.toString(), body);
			return;
		}
		mHandler.onSuccess(response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		mHandler.onFailure(String.valueOf(error), "statusCode: " + statusCode);
	}

	@Override
	public void onFinish() {
		mHandler.onFinish();
	}
}
