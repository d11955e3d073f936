/*
 * Base activity that puts a LeftMenuFragment in a SlidingMenu behind the content. During onCreate
 * it sets the behind layout, installs the fragment and then configures the menu. Swiping cannot
 * open the menu; it moves only through showSlidingMenu, closeSlidingMenu or the top bar button
 * that initTop wires to toggle. Subclasses call initTop after their own content view holds the top
 * bar.
 */
package com.brinevan.runmachine.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.fragment.LeftMenuFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class SlidingBaseActivity extends SlidingFragmentActivity {
	/**
	 * Set in initSlidingMenu during onCreate; showSlidingMenu, closeSlidingMenu and the initTop
	 * button all need it to be non-null.
	 */
	private SlidingMenu menu;
	private TextView topTv;
	private Button topIv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setBehindContentView(R.layout.left_menu_frame);
	  initLeftMenu();
	}
	
	public LeftMenuFragment leftMenuFragment;
	/**
	 * 初始化 左侧菜单
	 * 导入 左侧菜单的fragment
	 */
	public void initLeftMenu(){
	    // The left_menu_frame container comes from the behind layout set in onCreate, so
	    // setBehindContentView has to run before this transaction.
	    FragmentTransaction t= this.getSupportFragmentManager().beginTransaction();
	    leftMenuFragment=new LeftMenuFragment();
	    t.replace(R.id.left_menu_frame,leftMenuFragment);
	    t.commit();
	    initSlidingMenu();
	}
	
	/**
	 * 设置 SlidingMenu 的 属性
	 */
	private void initSlidingMenu(){
		menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT); //设置菜单 在 左边
		// TOUCHMODE_NONE turns off swipe-to-open, so code calls are the only way to show the menu.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE); //设置菜单的触摸模式 不允许滑动打开
		menu.setBehindOffsetRes(R.dimen.sliding_menu_offset); // 设置 滑出去的 距离
		menu.setFadeDegree(0.35f); 
		menu.toggle(); //切换
	}
	
	/**
	 * 显示SlidingMenu 
	 */
	public void showSlidingMenu(){
		menu.showMenu();
	}
	
	/**
	 * 隐藏 SlidingMenu
	 */
	public void closeSlidingMenu(){
		menu.showContent();
	}
	
	/**
	 * 初始化顶部
	 * @param str 显示的 title string
	 */
	public void initTop(String str){
		// The views are looked up in the current content view, so this must be called after
		// setContentView with a layout that holds these ids.
		TextView topTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		topTv.setVisibility(View.VISIBLE);
		topTv.setText(str);
		
		Button topIv = (Button) findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		topIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the state, so one tap opens the menu and the next tap closes it.
				menu.toggle();
			}
		});
		topIv.setVisibility(View.VISIBLE);
		topIv.setBackgroundResource(R.drawable.sliding_btn_img);
	}
}
