// Stand-in for the WeChat SDK's IWXAPI (not the real SDK): written from this app's calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendAuth.Req req);
}
