/*
 * Checks the format of a mainland mobile number.
 */
package com.brinevan.runmachine.util;

/**
 * 手机号校验
 */
public class IsMobileUtils {
	/** 11位数字, 以1开头 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("1\\d{10}");
	}
}
