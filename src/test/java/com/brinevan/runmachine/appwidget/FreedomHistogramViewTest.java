package com.brinevan.runmachine.appwidget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FreedomHistogramViewTest {
	private int reported;

	@Test
	public void tapsAcrossTheChartReportColumnsFromOneAndGapsOrTheTopMarginReportNothing() {
		FreedomHistogramView view = new FreedomHistogramView(RuntimeEnvironment.getApplication(),
				Collections.singletonMap(1, new double[] { 300, 0, 1200 }), 22, 50, Arrays.asList("1", "2", "3"), 5, 40f, true);
		view.setHistogramOnClickListener(column -> reported = column);
		view.layout(0, 0, 480, 400);
		assertEquals("0 1 0 2 0 3 0", scan(view, 200));
		assertEquals("0", scan(view, 10));
	}

	/** Taps every x at height y; the reported columns in order, each run of equal reports once. */
	private String scan(FreedomHistogramView view, float y) {
		StringBuilder seen = new StringBuilder();
		int last = -1;
		for (int x = 0; x < 480; x++) {
			reported = 0;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			if (reported != last) {
				seen.append(last == -1 ? "" : " ").append(reported);
				last = reported;
			}
		}
		return seen.toString();
	}
}
