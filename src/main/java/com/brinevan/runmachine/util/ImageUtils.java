/*
 * The avatar as text: PNG bytes in Base64 (no line wraps), and back. This text travels in
 * UserModel.selfIcons.
 */
package com.brinevan.runmachine.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

/**
 * 图片转换
 */
public class ImageUtils {
	/** 字符串转为Drawable */
	public static Drawable byteToDrawable(String byteString) {
		byte[] bytes = Base64.decode(byteString, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return new BitmapDrawable(bitmap);
	}

	/** Bitmap转为字符串 */
	public static String Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** 从文件读取Bitmap */
	public static Bitmap convertToBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Drawable转为字符串 */
	public static String drawableToByte(Drawable drawable) {
		return Bitmap2Bytes(((BitmapDrawable) drawable).getBitmap());
	}
}
