/*
 * Checks that the set-password screen uses a custom title bar showing its title text, and that the
 * bar is at least as tall as the title layout. It then checks that a tap routed through the decor
 * view onto the centre of the back button finishes the screen.
 */
package com.brinevan.runmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brinevan.runmachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

	@Test
	public void customTitleShowsItsTextAndATapOnItsBackButtonCloses() {
		SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		assertTrue(screen.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
		TextView title = (TextView) screen.findViewById(R.id.top_view_of_haved_left_menu_back_tv);
		assertEquals(screen.getString(R.string.set_password_title_bar_tv), title.getText().toString());
		// the title bar holds the whole title layout
		View titleLayout = screen.findViewById(R.id.top_view_of_haved_llayout);
		assertTrue(((View) titleLayout.getParent()).getHeight() >= titleLayout.getHeight());

		// a tap on the back button, sent through the window as a finger would
		View back = screen.findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		int[] at = new int[2];
		back.getLocationInWindow(at);
		// The centre of the button in window coordinates: its location plus half its width and
		// height.
		float x = at[0] + back.getWidth() / 2f, y = at[1] + back.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = screen.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// UP at the same point 50 ms after DOWN makes a click. Sending both through the decor view
		// makes every parent's touch handling pass the tap on.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the posted click, so the screen has finished before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
