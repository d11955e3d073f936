/*
 * Shows the password-setting layout under a custom title bar that carries back text and a back
 * icon. A tap anywhere on that title layout closes the screen.
 */
package com.brinevan.runmachine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.runmachine.R;

/**
 * 设定密码
 * 
 */
public class SetPasswordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android needs the custom-title feature requested before setContentView and the title
		// layout set with setFeatureInt after it, so this order must stay.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_set_password);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.top_view_of_haved_left_menu);
		
		setTitleBar();
	}
	
	/**
	 * 设置Title bar
	 */
	private void setTitleBar(){
		TextView titleTv = (TextView)this.findViewById(R.id.top_view_of_haved_left_menu_back_tv);
		titleTv.setText(R.string.set_password_title_bar_tv);
		
		Button titleBtn = (Button) this.findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.top_view_of_left_back_iv);
		
		LinearLayout titleLayout = (LinearLayout)this.findViewById(R.id.top_view_of_haved_llayout);
		// The listener sits on the whole title layout, not just the button, so a tap on the text
		// or the icon also finishes the activity.
		titleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetPasswordActivity.this.finish();
			}
		});
	}
}
