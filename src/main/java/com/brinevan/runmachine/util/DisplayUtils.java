/*
 * Converts dp to pixels.
 */
package com.brinevan.runmachine.util;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DisplayUtils {
	/**
	 * Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
