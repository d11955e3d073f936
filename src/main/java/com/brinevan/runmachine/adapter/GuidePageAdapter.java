/*
 * Feeds a ViewPager from a fixed list of ready-made views. Each page is the list's own View
 * object, added to the pager when needed and removed when dropped, and never rebuilt.
 */
package com.brinevan.runmachine.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 首页 ViewPager 的适配器，页面为传入的 View 列表。
 */
public class GuidePageAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;

	public GuidePageAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Returns the view itself as the page key, so the identity check in isViewFromObject matches
	 * it.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in pageViews and is added again when the page comes
		// back.
		container.removeView((View) object);
	}
}
