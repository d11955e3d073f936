/*
 * Shows a remote help page in a WebView under a title bar whose back button closes the screen.
 * onCreate sets the layout before setTitleBar and init, because both look up their views by id in
 * that layout.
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
 * @ClassName: AboutActivity
 * <p>
 * @Description: 关于跑步机系统说明页
 */
public class AboutActivity extends Activity {

	private WebView aboutWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		setTitleBar();
		init();
	}

	private void init() {
		// The WebViewClient set below keeps links opened inside this WebView. JavaScript is also
		// enabled so the page's scripts can run.
		aboutWebView = (WebView) findViewById(R.id.about_webview);
		aboutWebView.loadUrl("http://runmachine.example/appguides!show.do");
		// 设置WebViewClient
		aboutWebView.setWebViewClient(new WebViewClient());
		aboutWebView.getSettings().setJavaScriptEnabled(true);
	}

	private void setTitleBar() {

		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.about_title_bar_tv);
		// The left title button gets the back-arrow image. Tapping it finishes this activity,
		// which returns to the screen that started it.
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
