// Stand-in for the share SDK's WechatMoments platform (not the real SDK): written from this app's calls.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static String NAME = "WechatMoments";
}
