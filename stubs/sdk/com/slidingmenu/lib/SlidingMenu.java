// Stand-in for the sliding menu library's SlidingMenu (not the real library): written from this app's calls.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the menu (behind) and the screen (content) above it. An open menu shows the behind view
 * and moves the content right, so a strip of it as wide as the behind offset stays in sight.
 * Touch sliding is not done: toggle(), showMenu() and showContent() move the menu.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;

	private View behind;
	private View content;
	private int offset;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The menu starts open, as it is the only view then. */
	public void setBehind(View view) {
		behind = view;
		addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		menuShowing = true;
		show();
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		show();
	}

	/** Only LEFT is used. */
	public void setMode(int mode) {
	}

	/** Only TOUCHMODE_NONE is used. */
	public void setTouchModeAbove(int mode) {
	}

	/** The width of the screen left showing beside the open menu. */
	public void setBehindOffsetRes(int dimenRes) {
		offset = getResources().getDimensionPixelSize(dimenRes);
		((FrameLayout.LayoutParams) behind.getLayoutParams()).rightMargin = offset;
		behind.requestLayout();
		show();
	}

	public void setFadeDegree(float degree) {
	}

	public void toggle() {
		menuShowing = !menuShowing;
		show();
	}

	public void showMenu() {
		menuShowing = true;
		show();
	}

	public void showContent() {
		menuShowing = false;
		show();
	}

	private void show() {
		behind.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		if (content != null) {
			content.setTranslationX(menuShowing ? getResources().getDisplayMetrics().widthPixels - offset : 0);
		}
	}
}
