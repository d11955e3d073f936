// Stand-in for the sliding menu library's SlidingFragmentActivity (not the real library): written from this app's calls.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/**
 * The window gets the menu and the screen together when the screen's setContentView is called,
 * not before, so a subclass may still request window features after onCreate. Views of the menu
 * are then found by findViewById too.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public void setBehindContentView(int layoutResId) {
		slidingMenu.setBehind(LayoutInflater.from(this).inflate(layoutResId, slidingMenu, false));
	}

	@Override
	public void setContentView(int layoutResId) {
		setContentView(LayoutInflater.from(this).inflate(layoutResId, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
