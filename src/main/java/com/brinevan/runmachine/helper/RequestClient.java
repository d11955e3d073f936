/*
 * The one AsyncHttpClient of the app. Paths are relative to the server's base address, read from
 * the system property "runmachine.server" (it ends with '/').
 */
package com.brinevan.runmachine.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求
 */
public class RequestClient {
	private static RequestClient requestClient = null;
	private AsyncHttpClient client = new AsyncHttpClient();

	public static RequestClient getRequestClient() {
		if (requestClient == null) {
			requestClient = new RequestClient();
		}
		return requestClient;
	}

	/** POST, 参数放在请求体中; path自带的查询串保留 */
	public void post(String path, RequestParams params, LoadCacheResponseHandler handler) {
		client.post(getUrl(path), params, handler);
	}

	/** GET, 参数放在查询串中 */
	public void get(int type, String path, RequestParams params, LoadCacheResponseHandler handler) {
		client.get(getUrl(path), params, handler);
	}

	private static String getUrl(String path) {
		return System.getProperty("runmachine.server", "http://runmachine.example/") + path;
	}
}
