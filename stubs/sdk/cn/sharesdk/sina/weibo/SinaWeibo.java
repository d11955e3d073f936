// Stand-in for the share SDK's SinaWeibo platform (not the real SDK): written from this app's calls.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static String NAME = "SinaWeibo";
}
