/*
 * Draws a ring: a full dark grey track, then a blue arc for currentCount / maxCount, starting at
 * 12 o'clock and going clockwise. Each setter stores its value and calls invalidate, so the ring
 * redraws on the next frame.
 */
package com.brinevan.runmachine.appwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 目标进度圆环：当前值对最大值的比例画成圆弧，超过最大值时画满；最大值为 0 时不画进度。
 */
public class ProgressView extends View {

	private int maxCount;
	private double currentCount;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(double currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The stroke scales with the view, at a twelfth of the smaller side.
		float stroke = size / 12;
		paint.setStrokeWidth(stroke);
		// Insets the oval by half a stroke so the stroke's outer edge stays inside the square of
		// side size, centred in the view.
		float left = (getWidth() - size) / 2 + stroke / 2;
		float top = (getHeight() - size) / 2 + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);

		paint.setColor(Color.DKGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		if (maxCount > 0) {
			// For example, max 10000 and current 2500 give rate 0.25, a 90° arc. Any value at or
			// above max is capped at a full circle.
			double rate = Math.min(currentCount / maxCount, 1);
			paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
			canvas.drawArc(oval, -90, (float) (360 * rate), false, paint);
		}
	}
}
