// Stand-in for the share SDK's ShareSDK (not the real SDK): written from this app's calls.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	static {
		Platform[] all = { new Wechat(), new WechatMoments(), new SinaWeibo(), new QQ() };
		for (Platform p : all) {
			platforms.put(p.getName(), p);
		}
	}

	public static void initSDK(Context context) {
	}

	/** The platform of that name; one instance per name. */
	public static Platform getPlatform(String name) {
		return platforms.get(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return platforms.get(name);
	}

	public static void logDemoEvent(int event, Platform platform) {
	}
}
