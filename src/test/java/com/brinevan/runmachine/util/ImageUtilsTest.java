/*
 * Round-trips a solid red 30x20 bitmap through ImageUtils' text form and checks that the size and
 * a corner pixel come back.
 */
package com.brinevan.runmachine.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

	@Test
	public void aPictureTurnedIntoTextAndBackKeepsItsSizeAndPixels() {
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		String text = ImageUtils.drawableToByte(new BitmapDrawable(picture));
		Bitmap back = ((BitmapDrawable) ImageUtils.byteToDrawable(text)).getBitmap();
		// One string holds both size and pixel, so a failure shows both.
		assertEquals("30x20 " + Color.RED, back.getWidth() + "x" + back.getHeight() + " " + back.getPixel(29, 19));
	}
}
