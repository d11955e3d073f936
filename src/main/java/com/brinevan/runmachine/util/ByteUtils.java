/*
 * Converts between byte arrays and hex text such as "fa 01 06 ff a1 0f 00 00 af 65".
 */
package com.brinevan.runmachine.util;

/**
 * 字节转换
 */
public class ByteUtils {
	/** 空格分隔的两位十六进制转为字节 */
	public static byte[] hexStringToBytes(String hexString) {
		String hex = hexString.replace(" ", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/** 字节转为空格分隔的十六进制, null返回null */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
