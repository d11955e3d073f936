// Stand-in implementation of the WeChat SDK's IWXAPI (not the real SDK): written from this app's calls.
package com.tencent.mm.sdk.openapi;

/**
 * No WeChat app is installed here, so every call answers false. The last request is kept for
 * tests.
 */
public class LocalWXAPI implements IWXAPI {
	public static SendAuth.Req lastReq;

	@Override
	public boolean registerApp(String appId) {
		return false;
	}

	@Override
	public boolean sendReq(SendAuth.Req req) {
		lastReq = req;
		return false;
	}
}
