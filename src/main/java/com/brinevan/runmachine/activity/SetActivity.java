/*
 * Builds the settings screen. Four rows open the message-push, about, common-problems and feedback
 * screens. Feedback needs a user with a non-null id, read once in onCreate; without one, a
 * two-button dialog built in init offers to go to the login screen or to cancel.
 */
package com.brinevan.runmachine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.appwidget.SimpleDialog;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.UserModel;

public class SetActivity extends SlidingBaseActivity implements OnClickListener{
	
	private Context mContext;
	
	private LinearLayout messagePushLlayout;
	private LinearLayout aboutUsLlayout;
	private LinearLayout nomalProblemLlayout;
	private LinearLayout suggestBackLlayout;
	
	/**
	 * Fetched once in onCreate and checked on each tap of the feedback row.
	 */
	private UserModel userModel;
	
	private SimpleDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setContentView(R.layout.activity_set);
		userModel = UserModelManager.getUserModel();
		// init also builds the dialog that the feedback row shows when no user is logged in.
		init();
		setTitleBar();
	}
	
	private void init(){
		messagePushLlayout = (LinearLayout) this.findViewById(R.id.activity_set_message_push_llayout);
		messagePushLlayout.setOnClickListener(this);
		
		aboutUsLlayout = (LinearLayout) this.findViewById(R.id.activity_set_about_use_llayout);
		aboutUsLlayout.setOnClickListener(this);
		
		nomalProblemLlayout = (LinearLayout) this.findViewById(R.id.activity_set_nomal_problem_llayout);
		nomalProblemLlayout.setOnClickListener(this);
		
		suggestBackLlayout = (LinearLayout) this.findViewById(R.id.activity_set_suggest_back_llayout);
		suggestBackLlayout.setOnClickListener(this);
		
		// The confirm listener opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing
		// login activity in the task is reused and the activities above it close. The cancel
		// listener only dismisses the dialog.
		dialog = new SimpleDialog(mContext, 2, null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginIntent = new Intent(SetActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				dialog.dismiss();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Done once here, before any show() of the dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * 设置Title bar
	 */
	private void setTitleBar(){
		TextView titleTv = (TextView)this.findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.set_title_bar_tv);
		
		Button titleBtn = (Button) this.findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.sliding_btn_img);
		titleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_set_message_push_llayout:
			Intent messagePushIntent = new Intent(SetActivity.this, MessagePushActivity.class);
			startActivity(messagePushIntent);
			break;
		case R.id.activity_set_about_use_llayout:
			Intent aboutIntent = new Intent(SetActivity.this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.activity_set_nomal_problem_llayout:
			Intent commonIntent = new Intent(SetActivity.this, CommonProblemActivity.class);
			startActivity(commonIntent);
			break;
		case R.id.activity_set_suggest_back_llayout:
			// Feedback opens only for a user with an id; otherwise the login prompt is shown.
			if(userModel.getUserId()!=null){
				Intent suggestBackIntent = new Intent(SetActivity.this, SuggestBackActivity.class);
				startActivity(suggestBackIntent);
			}else{
				// The text is set after show(), so each tap rewrites the title, message and button
				// labels.
				dialog.show();
				dialog.setTextViewContent(
						getResources().getString(R.string.simple_dialog_title_tishi),
						getResources().getString(R.string.simple_dialog_please_login_first),
						null,
						getResources().getString(R.string.simple_dialog_btn_sure),
						getResources().getString(R.string.simple_dialog_btn_cancel));
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
