/*
 * Handles sign-up by phone number. The code button checks the number, starts a 60-second countdown
 * thread and posts the number to request an SMS code, and the register button checks all three
 * fields and posts them to create the account. RUN_STATE is shared between the UI thread and the
 * countdown thread: while it is true, further code requests are ignored, and onDestroy clears it
 * to end the loop. The countdown thread sends each remaining second to a Handler, which writes it
 * into the code button's label. Server replies are mapped from statusCode to a message in one
 * SimpleDialog, whose button closes the screen only after a successful registration.
 */
package com.brinevan.runmachine.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.appwidget.SimpleDialog;
import com.brinevan.runmachine.helper.LoadCacheResponseHandler;
import com.brinevan.runmachine.helper.LoadDatahandler;
import com.brinevan.runmachine.helper.RequestClient;
import com.brinevan.runmachine.util.IsMobileUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredActivity extends Activity implements View.OnClickListener,
		Runnable {
	private Button registerBtn, registerVerficationCodeBtn;
	private EditText registerTelEdt, registerPassEdt, registerVerificationCodeEdt;
	private Activity mActivity;
	private Context mContext;
	private SimpleDialog dialog;
	/**
	 * volatile so that the countdown thread sees the false that onDestroy writes on the UI thread.
	 */
	volatile boolean RUN_STATE = false;
	/**
	 * t holds the seconds left and i the seconds elapsed in the current countdown, with t = 60 -
	 * i.
	 */
	int t = 0;
	int i = 0;
	private String telStr;
	private String passStr;
	private String codeStr;

	private RequestClient requestClient;
	/**
	 * Set to 1 only after a successful registration; the dialog's button then finishes the
	 * activity instead of only dismissing the dialog.
	 */
	private int dialogFinish = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_registered);
		setTitleBar();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开界面时结束倒计时线程
		RUN_STATE = false;
	}

	private void init() {
		registerBtn = (Button) findViewById(R.id.activity_registered_register_btn);
		registerBtn.setOnClickListener(this);

		registerVerficationCodeBtn = (Button) findViewById(R.id.activity_registered_verification_coe_btns);
		registerVerficationCodeBtn.setOnClickListener(this);

		registerTelEdt = (EditText) findViewById(R.id.activity_register_tel_edt);
		registerPassEdt = (EditText) findViewById(R.id.activity_registered_pass_edt);
		registerVerificationCodeEdt = (EditText) findViewById(R.id.activity_registered_verification_code_edt);

		// One dialog instance is reused for every message; its click listener reads dialogFinish
		// at click time, so the value set in onSuccess takes effect.
		dialog = new SimpleDialog(mContext, 1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (dialogFinish == 1) {
					RegisteredActivity.this.finish();
				}
			}
		}, null, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		requestClient = RequestClient.getRequestClient();
	}

	private void setTitleBar() {
		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.register_title_bar_tv);
		Button titleBtn = (Button) findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.top_view_of_left_back_iv);
		titleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_registered_verification_coe_btns:
			sendVerificationCode();
			break;
		case R.id.activity_registered_register_btn:
			registerUserAccount();
			break;
		}
	}

	@Override
	public void run() {
		try {
			// Trace: i = 0 sends 60, i = 1 sends 59, and so on until i = 60 sends 0, so 61
			// messages go out one second apart; each is what 100 with the seconds in arg1 and the
			// label text in obj.
			while (RUN_STATE) {
				t = (60 - i);
				handler.sendMessage(handler.obtainMessage(100, t, 0, t + getString(R.string.register_activity_seccond)));
				// When t reaches 0, i is reset to 0 and the loop ends, so the next countdown
				// starts at 60 again.
				if (t == 0) {
					i = 0;
					RUN_STATE = false;
					break;
				}
				i++;
				// The sleep comes after the increment, so a stop through RUN_STATE is noticed at
				// most one second later, when the loop condition is checked again.
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in sendVerificationCode just before the countdown thread starts, so run() must not
	 * start before that assignment.
	 */
	private Handler handler;

	public void sendVerificationCode() {
		// While a countdown is running the button does nothing, which allows one code request per
		// countdown.
		if (!RUN_STATE) {
			telStr = registerTelEdt.getText().toString().trim();
			// An empty number and a number that IsMobileUtils rejects each show the dialog and
			// send nothing; the countdown is not started.
			if (telStr.length() <= 0) {

				dialog.show();
				dialog.setTextViewContent(
						getResources().getString(
								R.string.simple_dialog_title_tishi),
						getResources().getString(
								R.string.register_activity_input_tel_is_null),
						getResources().getString(
								R.string.simple_dialog_btn_sure), null, null);

			} else if (!IsMobileUtils.isMobileNO(telStr)) {

				dialog.show();
				dialog.setTextViewContent(
						getResources().getString(
								R.string.simple_dialog_title_tishi),
						getResources()
								.getString(
										R.string.login_activity_input_tel_is_error),
						getResources().getString(
								R.string.simple_dialog_btn_cancel), null, null);

			} else {
				// 开始请求获取验证码
				RUN_STATE = true;
				// The handler is created on the UI thread here, so handleMessage runs there and
				// may change the button even though the messages come from the countdown thread.
				handler = new Handler() {
					public void handleMessage(Message msg) {
						// The last message carries 0 seconds in arg1. The handler then puts back
						// the button's normal label in place of the 0 seconds text.
						registerVerficationCodeBtn.setText((String) msg.obj);
						if (msg.arg1 == 0) {
							registerVerficationCodeBtn
									.setText(R.string.register_activity_erification_code_name);
						}
					}
				};
				// The countdown starts before the request is sent and keeps running whatever the
				// server replies, and also if the request fails.
				new Thread(this).start();
				RequestParams codeParams = new RequestParams();
				codeParams.put("mobile", telStr);
				RequestClient.getRequestClient().post(
						"appuser/getRegistersms.do", codeParams,
						new LoadCacheResponseHandler(this, new LoadDatahandler() {
							@Override
							public void onSuccess(JSONObject json) {
								Log.i("lbs log", "注册  获取验证码" + json.toString());
								try {
									// statusCode 1 shows a toast, 2001 shows the string named
									// register_activity_user_is_exit, and any other code shows
									// register_activity_get_code_first. A JSONException, such as
									// one from a missing statusCode, is only logged and no message
									// is shown.
									if (json.getInt("statusCode") == 1) {
										Toast.makeText(
												RegisteredActivity.this,
												RegisteredActivity.this
														.getResources()
														.getString(
																R.string.register_activity_message_code_sended),
												Toast.LENGTH_LONG).show();
									} else if (json.getInt("statusCode") == 2001) {
										dialog.show();
										dialog.setTextViewContent(
												RegisteredActivity.this
														.getResources()
														.getString(
																R.string.simple_dialog_title_tishi),
												RegisteredActivity.this
														.getResources()
														.getString(
																R.string.register_activity_user_is_exit),
												RegisteredActivity.this
														.getResources()
														.getString(
																R.string.simple_dialog_btn_sure),
												null, null);
									} else {
										dialog.show();
										dialog.setTextViewContent(
												RegisteredActivity.this
														.getResources()
														.getString(
																R.string.simple_dialog_title_tishi),
												RegisteredActivity.this
														.getResources()
														.getString(
																R.string.register_activity_get_code_first),
												RegisteredActivity.this
														.getResources()
														.getString(
																R.string.simple_dialog_btn_sure),
												null, null);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String content, String error) {
								dialog.show();
								dialog.setTextViewContent(
										getResources()
												.getString(
														R.string.simple_dialog_title_tishi),
										getResources()
												.getString(
														R.string.simple_dialog_network_is_error),
										getResources().getString(
												R.string.simple_dialog_btn_sure), null, null
										);
							}

							@Override
							public void onFinish() {
							}
						}));
			}
		}
	}

	public void registerUserAccount() {
		// Fields are trimmed and checked in order: number empty, number format, password empty,
		// code empty; only the first failure is shown and nothing is posted.
		telStr = registerTelEdt.getText().toString().trim();
		passStr = registerPassEdt.getText().toString().trim();
		codeStr = registerVerificationCodeEdt.getText().toString().trim();
		if (telStr.length() <= 0) {
			dialog.show();
			dialog.setTextViewContent(getResources().getString(
					R.string.simple_dialog_title_tishi), getResources()
					.getString(R.string.register_activity_input_tel_is_null),
					getResources().getString(
							R.string.simple_dialog_btn_sure), null, null);
		} else if (!IsMobileUtils.isMobileNO(telStr)) {
			dialog.show();
			dialog.setTextViewContent(
					getResources().getString(
							R.string.simple_dialog_title_tishi),
					getResources().getString(
							R.string.login_activity_input_tel_is_error),
					getResources()
							.getString(R.string.simple_dialog_btn_cancel),
					null, null);
		} else if (passStr.length() <= 0) {
			dialog.show();
			dialog.setTextViewContent(getResources().getString(
					R.string.simple_dialog_title_tishi), getResources()
					.getString(R.string.register_activity_input_pass_is_null),
					getResources().getString(
							R.string.simple_dialog_btn_sure), null, null);
		} else if (codeStr.length() <= 0) {
			dialog.show();
			dialog.setTextViewContent(getResources().getString(
					R.string.simple_dialog_title_tishi), getResources()
					.getString(R.string.register_activity_input_code_is_null),
					getResources().getString(
							R.string.simple_dialog_btn_sure), null, null);
		} else {
			// 注册请求开始
			RequestParams params = new RequestParams();
			// The keys are sent with exactly this capitalisation, mixed between the three.
			params.put("Password", passStr);
			params.put("Mobile", telStr);
			params.put("smsCode", codeStr);
			RequestClient.getRequestClient().post(
					"appuser/saveOrUpdate.do", params,
					new LoadCacheResponseHandler(this, new LoadDatahandler() {
						@Override
						public void onSuccess(JSONObject json) {
							Log.i("lbs log", "注册  " + json.toString());
							try {
								if (json.getInt("statusCode") == 1) {
									// dialogFinish is set before show, so pressing the dialog's
									// button after this message closes the registration screen.
									dialogFinish = 1;

									dialog.show();
									dialog.setTextViewContent(
											getResources()
													.getString(
															R.string.simple_dialog_title_tishi),
											getResources()
													.getString(
															R.string.register_activity_register_success),
											getResources()
													.getString(
															R.string.simple_dialog_btn_sure),
											null, null);
								} else if (json.getInt("statusCode") == 2001) {
									dialog.show();
									dialog.setTextViewContent(
											getResources()
													.getString(
															R.string.simple_dialog_title_tishi),
											getResources()
													.getString(
															R.string.register_activity_user_is_exit),
											getResources()
													.getString(
															R.string.simple_dialog_btn_sure),
											null, null);
								} else if (json.getInt("statusCode") == 7002) {
									// 7002 shows the string named
									// register_activity_erification_code_error.
									dialog.show();
									dialog.setTextViewContent(
											getResources()
													.getString(
															R.string.simple_dialog_title_tishi),
											getResources()
													.getString(
															R.string.register_activity_erification_code_error),
											getResources()
													.getString(
															R.string.simple_dialog_btn_sure),
											null, null);
								} else if (json.getInt("statusCode") == 1007){
									// 1007 asks for a code first, using the same string as the
									// fallback in the code request.
									dialog.show();
									dialog.setTextViewContent(
											getResources()
													.getString(
															R.string.simple_dialog_title_tishi),
											getResources()
													.getString(
															R.string.register_activity_get_code_first),
											getResources()
													.getString(
															R.string.simple_dialog_btn_sure),
											null, null);
								}else{
									// Any status not handled above shows the raw JSON reply as the
									// dialog message.
									dialog.show();
									dialog.setTextViewContent(
											getResources()
													.getString(
															R.string.simple_dialog_title_tishi),
											json.toString(),
											getResources()
													.getString(
															R.string.simple_dialog_btn_sure),
											null, null);
								}
							} catch (JSONException e) {
								// A reply without an int statusCode ends here with only a stack
								// trace, so no dialog appears.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String content, String error) {
							// A network failure shows the shared network error text and leaves
							// dialogFinish unchanged.
							dialog.show();
							dialog.setTextViewContent(
									getResources()
											.getString(
													R.string.simple_dialog_title_tishi),
									getResources()
											.getString(
													R.string.simple_dialog_network_is_error),
									getResources()
											.getString(
													R.string.simple_dialog_btn_sure),
									null, null);
						}

						@Override
						public void onFinish() {
						}
					}));
		}
	}

}
