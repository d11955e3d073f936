// Stand-in for the share SDK's Wechat platform (not the real SDK): written from this app's calls.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static String NAME = "Wechat";
}
