// Stand-in for the WeChat SDK's WXAPIFactory (not the real SDK): written from this app's calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LocalWXAPI();
	}
}
