/*
 * Shows a remote common-questions page in a WebView under a title bar whose back button closes the
 * screen. The layout is set first so that setTitleBar and init can find their views.
 */
package com.brinevan.runmachine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.brinevan.runmachine.R;

/**
 * @ClassName: CommonProblemActivity
 * <p>
 * @Description: 常用问题页
 */

public class CommonProblemActivity extends Activity {

	private WebView commonWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commom_problem_layout);
		setTitleBar();
		init();
	}

	private void init() {
		// The page load is started first. A plain WebViewClient keeps navigation inside this view,
		// and JavaScript is enabled for the page.
		commonWebView = (WebView) findViewById(R.id.common_problem_webview);
		commonWebView
				.loadUrl("http://runmachine.example/questions!show.do");
		// 设置WebViewClient
		commonWebView.setWebViewClient(new WebViewClient());
		commonWebView.getSettings().setJavaScriptEnabled(true);
	}

	private void setTitleBar() {

		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.common_problem_title_bar_tv);
		// The left title button gets the back-arrow image and finishes the activity when tapped.
		Button titleBtn = (Button) findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.top_view_of_left_back_iv);
		titleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
