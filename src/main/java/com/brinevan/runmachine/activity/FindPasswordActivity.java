/*
 * Resets a password by phone number. One button asks appuser/getsms.do for an SMS code and starts
 * a 60-second countdown on its own label; the other posts the number, code and new password to
 * appuser/resetpassword.do. Both paths validate input first and report each problem through one
 * shared SimpleDialog. Its button dismisses it, and also finishes the activity after a successful
 * reset. The countdown runs on a background thread using this Runnable, controlled by the volatile
 * RUN_STATE flag. It reaches the UI through a Handler that sendVerificationCode creates before
 * starting the thread.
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

/**
 * @ClassName: FindPasswordActivity
 * <p>
 * @Description:找回密码
 */

public class FindPasswordActivity extends Activity implements
		View.OnClickListener, Runnable {

	private EditText telEdt;
	private EditText verificationCodeEdt;
	private EditText passEdt;
	private Button sendVerificationCodeBtn;
	private Button findPassBtn;
	private SimpleDialog dialog;
	private RequestClient requestClient;
	private Context mContext;
	private Handler handler;
	private String telStr;
	private String passStr;
	private String codeStr;
	/**
	 * Decides whether the shared dialog's button also closes the screen. Only a reset answered
	 * with status 1 sets it to 1.
	 */
	private int dialogFinish = 0;
	/**
	 * The countdown thread reads this flag and the UI thread writes it, so it is volatile. While
	 * it is true, new code requests are ignored.
	 */
	volatile boolean RUN_STATE = false;
	/**
	 * countdown is the number of seconds shown on the button. elapsedSeconds counts ticks and goes
	 * back to 0 when the countdown ends, so the next run starts from 60.
	 */
	int countdown = 0;
	int elapsedSeconds = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_find_password);
		setTitleBar();
		init();
	}

	@Override
	protected void onDestroy() {
		// The countdown loop sees the cleared flag at its next check, up to one second later,
		// because the thread is not interrupted.
		super.onDestroy();
		// 离开界面时结束倒计时线程
		RUN_STATE = false;
	}

	private void init() {
		telEdt = (EditText) findViewById(R.id.fin_password_activity_tel_phone_edt);
		verificationCodeEdt = (EditText) findViewById(R.id.fin_password_activity_verification_coe_edt);
		passEdt = (EditText) findViewById(R.id.fin_password_activity_new_password_edt);
		sendVerificationCodeBtn = (Button) findViewById(R.id.find_password_activity_verification_coe_btn);
		findPassBtn = (Button) findViewById(R.id.find_password_activity_btn);
		sendVerificationCodeBtn.setOnClickListener(this);
		findPassBtn.setOnClickListener(this);
		dialogFinish = 0;
		// Built once with a single click listener and reused for every message. Title, text and
		// button label are filled in after each show through setTextViewContent.
		dialog = new SimpleDialog(mContext,
				1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (dialogFinish == 1) {
							finish();
						}
					}
				}, null, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestClient = RequestClient.getRequestClient();
	}

	private void setTitleBar() {
		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.find_password_title_bar_tv);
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
		case R.id.find_password_activity_verification_coe_btn:
			sendVerificationCode();
			break;
		case R.id.find_password_activity_btn:
			findPasswordMethod();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the thread started in sendVerificationCode, never on the UI thread, so it changes
	 * the button only by posting to handler.
	 */
	@Override
	public void run() {
		try {
			while (RUN_STATE) {
				// Example: elapsedSeconds 0 sends 60, then 59, 58 and so on after each second,
				// until elapsedSeconds 60 sends 0. That makes 61 messages over about 60 seconds.
				countdown = 60 - elapsedSeconds;
				// Message what 100 carries the seconds in arg1 and the label text in obj. The
				// handler shows obj and checks arg1 for zero.
				handler.sendMessage(handler.obtainMessage(100, countdown, 0,
						countdown + getString(R.string.register_activity_seccond)));
				// At zero the flag is cleared and the counter reset, so the next tap can request a
				// new code and count down from 60 again.
				if (countdown == 0) {
					elapsedSeconds = 0;
					RUN_STATE = false;
					break;
				}
				elapsedSeconds++;
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void sendVerificationCode() {
		// A running countdown blocks further requests, so only one code request is possible per 60
		// seconds.
		if (RUN_STATE) {
			return;
		}
		telStr = telEdt.getText().toString().trim();
		// An empty number shows the dialog and returns before any countdown or request starts.
		if (telStr.length() <= 0) {
			dialog.show();
			dialog.setTextViewContent(
					getResources().getString(
							R.string.simple_dialog_title_tishi),
					getResources().getString(
							R.string.login_activity_input_tel_is_null),
					getResources().getString(
							R.string.simple_dialog_btn_cancel), null, null);
			return;
		}
		// IsMobileUtils.isMobileNO decides which number formats are accepted.
		if ((!IsMobileUtils.isMobileNO(telStr))) {
			dialog.show();
			dialog.setTextViewContent(
					getResources().getString(
							R.string.simple_dialog_title_tishi),
					getResources().getString(
							R.string.login_activity_input_tel_is_error),
					getResources().getString(
							R.string.simple_dialog_btn_cancel), null, null);
			return;
		}
		// The flag is set and the Handler created before the thread starts, because run reads
		// RUN_STATE and posts through handler right away. Created here on the main thread, the
		// Handler delivers its messages on the UI thread.
		RUN_STATE = true;
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				sendVerificationCodeBtn.setText((String) msg.obj);
				// At 0, the seconds text just set is replaced by the button's normal label.
				if (msg.arg1 == 0) {
					sendVerificationCodeBtn
							.setText(R.string.register_activity_erification_code_name);
				}
			}
		};
		// The countdown starts when the request is sent, not when the server answers, and it keeps
		// running whatever the outcome.
		new Thread(this).start();
		// 发送验证码请求
		RequestParams params = new RequestParams();
		params.put("mobile", telStr);
		RequestClient.getRequestClient().post("appuser/getsms.do", params,
				new LoadCacheResponseHandler(this, new LoadDatahandler() {

					@Override
					public void onSuccess(JSONObject response) {
						Log.i("lbs log", "忘记密码 获取验证码   " + response.toString());
						try {
							// statusCode 1 shows a toast. 3001 and any other value open the dialog
							// with different strings. A missing statusCode throws JSONException,
							// which is only printed.
							if (response.getInt("statusCode") == 1) {
								Toast.makeText(
										FindPasswordActivity.this,
										getResources()
												.getString(
														R.string.register_activity_message_code_sended),
										Toast.LENGTH_LONG).show();
							} else if (response.getInt("statusCode") == 3001) {
								dialog.show();
								dialog.setTextViewContent(
										getResources()
												.getString(
														R.string.simple_dialog_title_tishi),
										getResources()
												.getString(
														R.string.login_activity_input_tel_is_not_exit),
										getResources()
												.getString(
														R.string.simple_dialog_btn_sure),
										null, null);
							} else {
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
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(String error, String message) {
						// A failed request shows the network-error text in the shared dialog.
						dialog.show();
						dialog.setTextViewContent(
								getResources().getString(
										R.string.simple_dialog_title_tishi),
								getResources().getString(
										R.string.simple_dialog_network_is_error),
								getResources().getString(
										R.string.simple_dialog_btn_sure), null,
								null);
					}
				}));

	}

	// 点击找回密码
	public void findPasswordMethod() {
		// Inputs are trimmed and checked in this order: number present, number format, code
		// present, password present. The first failure shows its message and returns, so nothing
		// is sent.
		telStr = telEdt.getText().toString().trim();
		passStr = passEdt.getText().toString().trim();
		codeStr = verificationCodeEdt.getText().toString().trim();
		if (telStr.length() <= 0) {
			dialog.show();
			dialog.setTextViewContent(
					getResources().getString(
							R.string.simple_dialog_title_tishi),
					getResources().getString(
							R.string.register_activity_input_tel_is_null),
					getResources().getString(R.string.simple_dialog_btn_sure),
					null, null);
			return;
		}
		if ((!IsMobileUtils.isMobileNO(telStr))) {
			dialog.show();
			dialog.setTextViewContent(
					getResources().getString(
							R.string.simple_dialog_title_tishi),
					getResources().getString(
							R.string.login_activity_input_tel_is_error),
					getResources().getString(R.string.simple_dialog_btn_sure),
					null, null);
			return;
		}
		if (codeStr.length() <= 0) {
			dialog.show();
			dialog.setTextViewContent(
					getResources().getString(
							R.string.simple_dialog_title_tishi),
					getResources().getString(
							R.string.register_activity_input_code_is_null),
					getResources().getString(R.string.simple_dialog_btn_sure),
					null, null);
			return;
		}
		if (passStr.length() <= 0) {
			dialog.show();
			dialog.setTextViewContent(
					getResources().getString(
							R.string.simple_dialog_title_tishi),
					getResources().getString(
							R.string.register_activity_input_pass_is_null),
					getResources().getString(R.string.simple_dialog_btn_sure),
					null, null);
			return;
		}
		// All three values go in one POST. The entered code is not checked here, only by the
		// server.
		RequestParams params2 = new RequestParams();
		params2.put("newPassword", passStr);
		params2.put("mobile", telStr);
		params2.put("smsCode", codeStr);
		RequestClient.getRequestClient().post("appuser/resetpassword.do",
				params2,
				new LoadCacheResponseHandler(this, new LoadDatahandler() {

					@Override
					public void onSuccess(JSONObject response) {
						Log.i("lbs log", "忘记密码 找回密码   " + response.toString());
						try {
							// 3001 and 7002 show their own error strings. 1 sets dialogFinish so
							// the dialog button closes the screen. Any other status shows the raw
							// JSON response as the message.
							if (response.getInt("statusCode") == 3001) {
								dialog.show();
								dialog.setTextViewContent(
										getResources()
												.getString(
														R.string.simple_dialog_title_tishi),
										getResources()
												.getString(
														R.string.login_activity_input_tel_is_not_exit),
										getResources()
												.getString(
														R.string.simple_dialog_btn_sure),
										null, null);
							} else if (response.getInt("statusCode") == 7002) {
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
							} else if (response.getInt("statusCode") == 1) {
								// Set before the user can tap, so the listener built in init
								// finishes the activity on confirmation.
								dialogFinish = 1;
								dialog.show();
								dialog.setTextViewContent(
										getResources()
												.getString(
														R.string.simple_dialog_title_tishi),
										getResources()
												.getString(
														R.string.find_password_activity_find_password_success),
										getResources()
												.getString(
														R.string.simple_dialog_btn_sure),
										null, null);
							} else {
								dialog.show();
								dialog.setTextViewContent(
										getResources()
												.getString(
														R.string.simple_dialog_title_tishi),
										response.toString(),
										getResources()
												.getString(
														R.string.simple_dialog_btn_sure),
										null, null);
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(String error, String message) {
						// A network failure leaves dialogFinish as it is and shows the
						// network-error text.
						dialog.show();
						dialog.setTextViewContent(
								getResources().getString(
										R.string.simple_dialog_title_tishi),
								getResources().getString(
										R.string.simple_dialog_network_is_error),
								getResources().getString(
										R.string.simple_dialog_btn_sure), null,
								null);
					}
				}));
	}
}
