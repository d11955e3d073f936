// Stand-in for the WeChat SDK's SendAuth (not the real SDK): written from this app's calls.
package com.tencent.mm.sdk.openapi;

public class SendAuth {
	public static class Req {
		public String scope;
		public String state;
	}
}
