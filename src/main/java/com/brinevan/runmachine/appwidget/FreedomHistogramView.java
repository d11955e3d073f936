/*
 * Draws a bar chart of the series stored under key 1, with a y-axis scale, optional title lines,
 * optional value labels and x-axis labels. The constructor fixes the y step once from the largest
 * value. plotLeft, plotTop, plotBottom and columnLeft lay out the chart, and both onDraw and the
 * touch test use them, so a bar is hit exactly where it is painted. A finger lifted inside a bar's
 * column reports that column, counted from 1, to the listener.
 */
package com.brinevan.runmachine.appwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.brinevan.runmachine.listener.HistogramOnClickListener;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 柱形图：key 1 序列的每个值画一根柱，柱下为 x 轴标签；点击柱子回调其列号（从 1 起）。
 */
public class FreedomHistogramView extends View {

	private double[] values;
	private List<String> xLabels;
	private int barWidth;
	private int textSize;
	private int yDivisions;
	private float margin;
	private boolean showValues;
	/** 每格 y 轴的值，至少为 1，空序列也不会除以 0 */
	private int yUnit;
	private String[] titles;
	private boolean showTitle = true;
	private HistogramOnClickListener listener;
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DecimalFormat format = new DecimalFormat("#.##");

	/**
	 * textSize: size in px of all text; yDivisions: number of y-axis divisions; margin: blank
	 * space in px around the chart on every side; showValues: whether each value is written
	 * above its bar.
	 */
	public FreedomHistogramView(Context context, Map<Integer, double[]> series,
			int textSize, int barWidth, List<String> xLabels, int yDivisions,
			float margin, boolean showValues) {
		super(context);
		this.values = series.get(1);
		this.textSize = textSize;
		this.barWidth = barWidth;
		this.xLabels = xLabels;
		this.yDivisions = yDivisions;
		this.margin = margin;
		this.showValues = showValues;
		// max starts at 0, so negative values never lower the scale.
		double max = 0;
		for (double v : values) {
			max = Math.max(max, v);
		}
		// Rounds the step up so the top gridline is at or above the tallest bar. For example, max
		// 23 with 5 divisions gives ceil(4.6) = 5, so the axis tops out at 25.
		yUnit = Math.max(1, (int) Math.ceil(max / yDivisions));
		linePaint.setColor(Color.LTGRAY);
		barPaint.setColor(Color.rgb(0xff, 0x99, 0x33));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
	}

	public void setTitle(String[] titles) {
		this.titles = titles;
		invalidate();
	}

	public void setTitle(boolean showTitle) {
		this.showTitle = showTitle;
		invalidate();
	}

	public void setHistogramOnClickListener(HistogramOnClickListener listener) {
		this.listener = listener;
	}

	private float plotLeft() {
		// Leaves room for the widest y label, which is the top value yUnit * yDivisions, plus an 8
		// px gap before the axis.
		return margin + textPaint.measureText(String.valueOf(yUnit * yDivisions)) + 8;
	}

	private float plotTop() {
		// 留出最高柱子上方数值的位置
		float top = margin + textSize;
		if (showTitle && titles != null) {
			top += titles.length * textSize;
		}
		return top;
	}

	private float plotBottom() {
		// Keeps one line of text plus 8 px under the axis for the x labels.
		return getHeight() - margin - textSize - 8;
	}

	/** 第 i 列（从 0 起）柱子的左边 x，onDraw 和点击判断共用 */
	private float columnLeft(int i) {
		// Bars start half a bar from the axis and are 1.5 bar widths apart. With barWidth 20,
		// column 0 starts at left + 10 and column 1 at left + 40, leaving a 10 px gap.
		return plotLeft() + barWidth / 2f + i * barWidth * 1.5f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = plotLeft();
		float top = plotTop();
		float bottom = plotBottom();
		float yMax = yUnit * yDivisions;

		textPaint.setTextAlign(Paint.Align.CENTER);
		if (showTitle && titles != null) {
			for (int i = 0; i < titles.length; i++) {
				canvas.drawText(titles[i], getWidth() / 2f, margin + (i + 1) * textSize, textPaint);
			}
		}

		// y 轴刻度与横线
		textPaint.setTextAlign(Paint.Align.RIGHT);
		for (int k = 0; k <= yDivisions; k++) {
			// k = 0 lies on the bottom line and k = yDivisions on plotTop, with even steps
			// between.
			float y = bottom - (bottom - top) * k / yDivisions;
			canvas.drawLine(left, y, getWidth() - margin, y, linePaint);
			// Moving the baseline down by a third of the text size puts the label roughly level
			// with its line.
			canvas.drawText(String.valueOf(yUnit * k), left - 8, y + textSize / 3f, textPaint);
		}
		canvas.drawLine(left, top, left, bottom, linePaint);

		// 柱子、数值和 x 轴标签
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < values.length; i++) {
			float x = columnLeft(i);
			// Scaled to yMax and not to the data's max, so bar heights line up with the gridlines.
			// Because yMax >= max, no bar rises above plotTop.
			float barTop = bottom - (float) ((bottom - top) * values[i] / yMax);
			canvas.drawRect(x, barTop, x + barWidth, bottom, barPaint);
			float center = x + barWidth / 2f;
			if (showValues) {
				canvas.drawText(format.format(values[i]), center, barTop - 4, textPaint);
			}
			// xLabels needs at least values.length entries, since each bar reads the label at its
			// own index.
			canvas.drawText(xLabels.get(i), center, bottom + textSize + 4, textPaint);
		}
	}

	/** 点击位置所在的列（从 1 起），不在任何柱子的列上时返回 0 */
	private int columnAt(float x, float y) {
		// Taps above or below the plot area never pick a column, even when they fall in line with
		// a bar.
		if (y < plotTop() || y > plotBottom()) {
			return 0;
		}
		for (int i = 0; i < values.length; i++) {
			float left = columnLeft(i);
			if (x >= left && x <= left + barWidth) {
				return i + 1;
			}
		}
		// Taps in the gaps between bars or to the right of the last bar end up here.
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			int column = columnAt(event.getX(), event.getY());
			if (column > 0 && listener != null) {
				listener.onClick(column);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
