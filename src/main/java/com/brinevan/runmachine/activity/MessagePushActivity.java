/*
 * Screen with only a title bar: onCreate inflates the layout, then setTitleBar shows the
 * message-push title and turns the left button into a back button. Nothing else on the page is
 * wired up.
 */
package com.brinevan.runmachine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinevan.runmachine.R;

/**
 * @ClassName: MessagePushActivity
 * <p>
 * @Description: 消息推送设置页，只有标题栏和返回键
 */
public class MessagePushActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_push);
		setTitleBar();
	}

	/**
	 * Must run after setContentView, since both findViewById calls look inside the layout that
	 * call set.
	 */
	private void setTitleBar() {
		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.message_push_title_bar_tv);
		Button titleBtn = (Button) findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.top_view_of_left_back_iv);
		titleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the activity is the whole back action, so the screen below it comes
				// back.
				finish();
			}
		});
	}
}
