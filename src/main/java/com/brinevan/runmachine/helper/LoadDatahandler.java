/*
 * What a screen does with a server reply; every callback runs on the main thread.
 */
package com.brinevan.runmachine.helper;

import org.json.JSONObject;

/**
 * 网络请求回调
 */
public interface LoadDatahandler {
	/** 返回了JSON数据 */
	public void onSuccess(JSONObject response);

	/** 网络或服务器错误, 或返回的不是JSON */
	public void onFailure(String error, String message);

	/** 成功或失败之后调用 */
	public void onFinish();
}
