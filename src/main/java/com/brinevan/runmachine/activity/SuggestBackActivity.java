/*
 * Collects a contact phone number and a feedback message and posts them to the server for a
 * logged-in user. onCreate fills the title bar and then runs init, which pre-fills the phone field
 * from userModel and builds a single-button dialog that every prompt reuses. The submit handler
 * checks login, then that the phone is present, then its format, then that the message is present,
 * and stops at the first failure with a prompt. On a successful reply dialogType is set, so
 * pressing sure closes the whole activity rather than only the dialog.
 */
package com.brinevan.runmachine.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.appwidget.SimpleDialog;
import com.brinevan.runmachine.helper.LoadCacheResponseHandler;
import com.brinevan.runmachine.helper.LoadDatahandler;
import com.brinevan.runmachine.helper.RequestClient;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.util.IsMobileUtils;
import com.brinevan.runmachine.util.Log;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/** Activity - 意见反馈界面
 * @file SuggestBackActivity.java 
 */
public class SuggestBackActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	// 输入框
	private EditText telEdt;
	private EditText contentEdt;
	private Button submitBtn;
	
	// 输入内容的字符串
	private String telStr;
	private String contentStr;
	
	// 请求客户端
	private RequestClient requestClient;
	
	// 弹出框
	private SimpleDialog dialog;
	// 当前登录用户的模型
	private UserModel userModel;
	
	// 只是简单弹出框时标识
	private int dialogType;
	// 反馈意见成功
	private int SUGGEST_BACK_SUCCESS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_suggest_back);
		
		// init reads getPhone from userModel without a check, so userModel must be non-null here,
		// even though onClick tests it for null.
		userModel = UserModelManager.getUserModel();
		
		setTitleBar();
		
		init();
		
	}

	/** 初始化 */
	private void init() {
		// 联系方式编辑区域
		telEdt = (EditText) findViewById(R.id.activity_suggest_back_contact_edt);
		// 手机号不是默认值时预先填入，用户可以重新填写
		if(!"mobile".equals(userModel.getPhone())) {
			telEdt.setText(userModel.getPhone());
		}
		// 意见内容编辑区域
		contentEdt = (EditText) findViewById(R.id.activity_suggest_back_msg_edt);
		// 提交按钮
		submitBtn = (Button) findViewById(R.id.activity_suggest_back_sure_btn);
		submitBtn.setOnClickListener(this);
		
		// One dialog serves every prompt: each caller shows it and then sets its text. Only the
		// sure listener is given.
		dialog = new SimpleDialog(mContext, 1, 
				// 确定按钮的监听
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The branch depends on dialogType, which only the success path changes.
						if(dialogType == SUGGEST_BACK_SUCCESS){
							// 退出
							dialog.dismiss();
							finish();
						}else{
							// 其他类型退出
							dialog.dismiss();
						}
						
					}
				}, 
				// 取消按钮的监听
				null, 
				// 返回键监听
				null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 请求客户端
		requestClient = RequestClient.getRequestClient();
		
		
		// 默认dialog为0
		dialogType = 0;
		
	}

	/** 设置标题栏 */
	private void setTitleBar() {
		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.suggest_back_title_bar_tv);
		Button titleBtn = (Button) findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.top_view_of_left_back_iv);
		titleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}


	/** (non-Javadoc) 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_suggest_back_sure_btn:
			// 提交按钮
			
			// 判断是否登录
			if(userModel == null || userModel.getUserId() == null){
				// 未登录，显示对话框
				dialog.show();
				dialog.setTextViewContent(
						getResources().getString(R.string.simple_dialog_title_tishi), 
						getResources().getString(R.string.person_info_no_quan_xian),
						getResources().getString(R.string.simple_dialog_btn_sure), 
						null, 
						null);
				break;
			}
			
			// 已登录，发送反馈意见
			
			// 获取编辑框字符串
			telStr = telEdt.getText().toString().trim();
			contentStr = contentEdt.getText().toString();
			
			if(telStr.length() <= 0){
				// 联系方式为空
				dialog.show();
				dialog.setTextViewContent(
						getResources().getString(R.string.simple_dialog_title_tishi), 
						getResources().getString(R.string.suggest_back_activity_contant_method_null), 
						getResources().getString(R.string.simple_dialog_btn_sure), 
						null, 
						null);
				break;
			}
			
			// The format is checked after the empty check, so an empty field gets its own message.
			if( !(IsMobileUtils.isMobileNO(telStr)) ){
				// 电话有错误
				dialog.show();
				dialog.setTextViewContent(
						getResources().getString(R.string.simple_dialog_title_tishi), 
						getResources().getString(R.string.suggest_back_activity_contant_is_error), 
						getResources().getString(R.string.simple_dialog_btn_sure), 
						null, 
						null);
				break;
			}
			
			if(contentStr.length() <= 0){
				// 意见内容为空
				dialog.show();
				dialog.setTextViewContent(
						getResources().getString(R.string.simple_dialog_title_tishi), 
						getResources().getString(R.string.suggest_back_activity_suggest_null), 
						getResources().getString(R.string.simple_dialog_btn_sure), 
						null, 
						null);
			}else{
				
				RequestParams params = new RequestParams();
				// Sent as the form fields comment and mobile; the session token goes in the query
				// string of the relative path.
				params.put("comment", contentStr);
				params.put("mobile", telStr);
				// 请求服务器
				RequestClient.getRequestClient().post(
						"appfeedback/upload.do?token=" + userModel.getToken(), 
						params, 
						new LoadCacheResponseHandler(this, new LoadDatahandler() {
							
							@Override
							public void onSuccess(JSONObject response) {
								// 请求成功
								Log.i("上传反馈意见： " + response.toString());
								
								try {
									// statusCode 1 marks success; any other code shows the
									// server's message text.
									if (response.getInt("statusCode") == 1) {
										
										dialogType = SUGGEST_BACK_SUCCESS;
										dialog.show();
										dialog.setTextViewContent(
												getResources().getString(R.string.simple_dialog_title_tishi), 
												getResources().getString(R.string.suggest_back_activity_suggest_success), 
												getResources().getString(R.string.simple_dialog_btn_sure), 
												null, 
												null);
									} else {
										dialog.show();
										dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), 
												response.getString("message"), getResources().getString(R.string.simple_dialog_btn_sure), null, null);
									}
								} catch (JSONException e) {
									// A reply without statusCode is only printed, and no dialog
									// appears.
									e.printStackTrace();
								}
								
							}
							
							@Override
							public void onFinish() {
								
							}
							
							@Override
							public void onFailure(String error, String message) {
								// Network or request failure shows a generic network error;
								// dialogType is left unchanged, so sure just dismisses.
								dialog.show();
								dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), 
										getResources().getString(R.string.simple_dialog_network_is_error), 
										getResources().getString(R.string.simple_dialog_btn_sure), 
										null, 
										null);
							
							}
						})
				);
				
			}
			
			break;

		default:
			break;
		}
	}

}
