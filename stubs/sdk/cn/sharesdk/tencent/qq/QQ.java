// Stand-in for the share SDK's QQ platform (not the real SDK): written from this app's calls.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static String NAME = "QQ";
}
