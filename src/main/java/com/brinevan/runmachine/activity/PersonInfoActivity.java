/*
 * Shows the signed-in user's profile and lets them edit it. onCreate builds the views and dialogs,
 * shows a progress dialog and fetches the profile from the server. On success it replaces
 * userModel, publishes it through UserModelManager, copies it into the local SQLite user row and
 * redraws the screen. Sex, age, height and weight are edited in a NumberPicker popup: the field is
 * chosen by the shared showType, and the confirm button writes both the label and userModel. The
 * avatar goes camera or gallery, then crop, then a string in selfIcons. The title bar's right
 * button posts the whole model, and the exit button leads to a logout confirmation.
 */
package com.brinevan.runmachine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.appwidget.SimpleDialog;
import com.brinevan.runmachine.helper.LoadCacheResponseHandler;
import com.brinevan.runmachine.helper.LoadDatahandler;
import com.brinevan.runmachine.helper.RequestClient;
import com.brinevan.runmachine.manager.BluetoothLeClass;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.provider.SqliteDataProvider;
import com.brinevan.runmachine.util.ActionSheet;
import com.brinevan.runmachine.util.DisplayUtils;
import com.brinevan.runmachine.util.ImageUtils;
import com.brinevan.runmachine.util.PreferencesUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both the activity's own views and the popup's sure/cancel buttons, and
 * dispatches on view id.
 */
public class PersonInfoActivity extends SlidingBaseActivity implements OnClickListener {

	private ImageView headIv;
	private EditText nameTv; // 昵称
	private TextView stepDayTv; // 总天数
	private TextView daysTv; // 平均步数
	private TextView mileagesTv; // 总公里
	private TextView sexTv; // 性别
	private TextView ageTv; // 年龄
	private TextView heightTv; // 身高
	private TextView weightTv; // 体重
	private TextView telTv; // 电话
	private Button exitBtn; // 退出登陆
	private EditText editEdt;
	private LinearLayout nameLlayout;
	private RelativeLayout sexRlayout; // 性别修改layout
	private RelativeLayout ageRlayout; // 年龄修改layout
	private RelativeLayout heightRlayout; // 身高修改layout
	private RelativeLayout weightRlayout; // 体重修改layout
	private RelativeLayout telRlayout; // 手机绑定layout
	/**
	 * Picker of the most recently opened popup. It keeps its value after the popup closes, and
	 * sure_btn reads it.
	 */
	private NumberPicker numberPic;

	private Context mContext;

	/**
	 * Working copy of the profile. The server fetch replaces it and picker or avatar edits change
	 * it in place. It is handed to UserModelManager only after a successful fetch or update, or on
	 * logout.
	 */
	private UserModel userModel;
	/**
	 * Single-button notice dialog. Its button closes the whole activity only when dialogType is 2,
	 * after a successful update.
	 */
	private SimpleDialog dialog;
	/**
	 * Two-button confirm dialog; both handlers act only when dialogType is 1 (logout).
	 */
	private SimpleDialog dialogT;
	private ProgressDialog proDialog;

	/**
	 * Shared mode read by both dialogs' click handlers, so it must be set before the dialog is
	 * shown.
	 */
	private int dialogType; // 0:什么都不做，1:退出登录，2:修改用户信息成功
	private RequestClient requestClient;
	private static final int UPDATE_USER_MESSAGE_SUCCESS = 2;
	private static final int TUI_CHU_DENG_LU = 1;
	private Uri imgUri;
	/**
	 * Avatar source: 1 after choosing the camera, 2 after choosing the gallery, 0 before any
	 * choice. setPicToView branches on it.
	 */
	private int imgPath = 0;
	/**
	 * Holds the string returned by the ImageUtils conversions. The same string goes into selfIcons
	 * and is shown through byteToDrawable.
	 */
	public String mPhotoPath = "";
	public Bitmap mBitmap;
	private SqliteDataProvider mSqliteDataProvider;
	/**
	 * Camera output file in the external storage root. The same file name is reused for every
	 * capture.
	 */
	private File mPhotoFile;
	/**
	 * Non-null only while the picker popup is open; sure_btn and cancel_btn dismiss it and set it
	 * back to null.
	 */
	private PopupWindow popupwindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before getRequestData and before any dialog handler fires, since both read
		// userModel and mSqliteDataProvider.
		initData();
		setContentView(R.layout.activity_person_info);
		setTitleBar();
		init();

		// Dismissed by the request callbacks in getRequestData (success, failure or finish).
		proDialog = ProgressDialog.show(this, getResources().getString(R.string.simple_dialog_title_tishi), getResources()
				.getString(R.string.run_machine_home_synchronous_data));
		proDialog.show();

		getRequestData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mSqliteDataProvider = new SqliteDataProvider(mContext);
		userModel = UserModelManager.getUserModel();
	}

	private void init() {
		headIv = (ImageView) findViewById(R.id.person_info_head_iv);
		headIv.setOnClickListener(this); // 上传 修改头像

		nameTv = (EditText) findViewById(R.id.person_info_name_tv);
		stepDayTv = (TextView) findViewById(R.id.person_info_step_number_tv);
		daysTv = (TextView) findViewById(R.id.person_info_days_number_tv);
		mileagesTv = (TextView) findViewById(R.id.person_info_mileages_number_tv);
		sexTv = (TextView) findViewById(R.id.person_info_sex_tv);
		ageTv = (TextView) findViewById(R.id.person_info_age_tv);
		heightTv = (TextView) findViewById(R.id.person_info_height_tv);
		weightTv = (TextView) findViewById(R.id.person_info_weight_tv);
		telTv = (TextView) findViewById(R.id.person_info_tel_tv);
		
		exitBtn = (Button) findViewById(R.id.person_info_exit_btn);
		exitBtn.setOnClickListener(this);

		sexRlayout = (RelativeLayout) findViewById(R.id.person_info_sex_rlayout);
		ageRlayout = (RelativeLayout) findViewById(R.id.person_info_age_rlayout);
		heightRlayout = (RelativeLayout) findViewById(R.id.person_info_height_rlayout);
		weightRlayout = (RelativeLayout) findViewById(R.id.person_info_weight_rlayout);
		telRlayout = (RelativeLayout) findViewById(R.id.person_info_tel_rlayout);

		sexRlayout.setOnClickListener(this);
		ageRlayout.setOnClickListener(this);
		heightRlayout.setOnClickListener(this);
		weightRlayout.setOnClickListener(this);
		telRlayout.setOnClickListener(this);

		requestClient = RequestClient.getRequestClient();

		// When dialogType is 2 (update succeeded), confirming also finishes the activity;
		// otherwise it only dismisses the dialog.
		dialog = new SimpleDialog(mContext, 1, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogType == UPDATE_USER_MESSAGE_SUCCESS) {
					dialog.dismiss();
					finish();
				}
				dialog.dismiss();
			}
		}, null, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogT = new SimpleDialog(mContext, 2, null, new OnClickListener() {// 确定

					@Override
					public void onClick(View v) {
						switch (dialogType) {
						case TUI_CHU_DENG_LU:
							dialogT.dismiss();
							// Logout marks "Local_Id" as "exits" and clears the user id in the
							// shared model. It then closes the BLE connection if the singleton
							// exists, and finishes.
							PreferencesUtils.putString(mContext, "Local_Id", "exits");
							userModel.setUserId(null);
							UserModelManager.setUserModel(userModel);

							BluetoothLeClass btClass = BluetoothLeClass.getBleClass();
							if (btClass != null) {
								btClass.close();
							}
							finish();
							break;
						default:
							break;
						}
					}

				}, new OnClickListener() { // 取消

					@Override
					public void onClick(View v) {
						// Cancel only dismisses in logout mode; in any other mode the click does
						// nothing.
						switch (dialogType) {
						case TUI_CHU_DENG_LU:
							dialogT.dismiss();
							break;
						default:
							break;
						}
					}
				});
		dialogT.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Start in mode 0 so stray clicks on either dialog do nothing until a mode is chosen.
		dialogType = 0;
	}

	/**
	 * Fetches the profile only when a user id is present; with no id, no request is made. The
	 * callbacks run on the response and refresh the screen from userModel.
	 */
	protected void getRequestData() {
		super.onStart();

		if (userModel.getUserId() != null) {
			RequestParams params = new RequestParams();
			params.put("userId", userModel.getUserId());
			params.put("token", userModel.getToken());

			requestClient.get(1, "appuser/get_appuser.do", params, new LoadCacheResponseHandler(this,
					new LoadDatahandler() {

						@Override
						public void onSuccess(JSONObject response) {
							if (proDialog != null) {
								proDialog.dismiss();
							}
							try {
								// JSONObject.get throws JSONException when "data" is missing. The
								// catch only prints it, so the screen and database are not
								// refreshed.
								Object data = response.get("data");
								if (data != null) {
									Gson gson = new Gson();
									userModel = gson.fromJson(data.toString(), UserModel.class);

									// The server copy replaces userModel wholesale, so the
									// openSteps/openTimes switches are carried over from the
									// cached model before publishing.
									UserModel tempUserModel = UserModelManager.getUserModel();
									userModel.setOpenSteps(tempUserModel.isOpenSteps());
									userModel.setOpenTimes(tempUserModel.isOpenTimes());
									UserModelManager.setUserModel(userModel);

									updatePesonInfo();

									/*
									 * 更新本地USER表数据
									 */
									if (userModel != null) {
										// Updates the existing local row for this user id with
										// only the fields listed. Other columns keep their local
										// values, and if no row matches, nothing is written.
										List<UserModel> list = mSqliteDataProvider.searchUserByModel(userModel.getUserId());
										if (list.size() > 0) {
											list.get(0).setPhone(userModel.getPhone());
											list.get(0).setPassword(userModel.getPassword());
											list.get(0).setUserName(userModel.getUserName());
											list.get(0).setUserId(userModel.getUserId());
											list.get(0).setToken(userModel.getToken());
											list.get(0).setWeight(userModel.getWeight());
											list.get(0).setHeight(userModel.getHeight());
											list.get(0).setEmail(userModel.getEmail());
											list.get(0).setAddress(userModel.getAddress());
											list.get(0).setSelfIcons(userModel.getSelfIcons());
											list.get(0).setAge(userModel.getAge());
											list.get(0).setTargetStepNum(userModel.getTargetStepNum());
											list.get(0).setTargetTimeNum(userModel.getTargetTimeNum());
											mSqliteDataProvider.updateUserByModel(list.get(0));
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String error, String message) {
							// On network failure the error notice is shown and the screen is still
							// filled from the cached userModel.
							if (proDialog != null) {
								proDialog.dismiss();
							}
							dialog.show();
							dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), getResources()
									.getString(R.string.simple_dialog_network_is_error), getResources().getString(
									R.string.simple_dialog_btn_sure), null, null);
							updatePesonInfo();
						}

						@Override
						public void onFinish() {
							if (proDialog != null) {
								proDialog.dismiss();
							}
						}
					}));
		}
	}

	/**
	 * @Title: setTitleBar
	 * @Description: 设置标题工具栏图标
	 */
	private void setTitleBar() {
		// Left button just finishes the activity. The right button is routed to this activity's
		// onClick, which submits the edits.
		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.person_info_title_bar_tv);

		Button titleBtn = (Button) findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.sliding_btn_img);
		titleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Button finishBtn = (Button) findViewById(R.id.top_view_of_haved_right_menu_btn);
		finishBtn.setVisibility(View.VISIBLE);
		finishBtn.setText(getResources().getString(R.string.person_info_message_btn));
		finishBtn.setOnClickListener(this);
	}

	// 重写返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void showActionSheet() {
		// Index 0 launches the camera with request code 1 and index 1 the gallery with code 2;
		// onActivityResult matches these codes.
		ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("拍照",
				"相册").setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						switch (index) {
						case 0:
							imgPath = 1;
							// 拍照
							try {
								Intent it_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The file is created empty if absent so the camera can write to
								// its Uri. On IOException the trace is printed and the camera is
								// not launched.
								mPhotoFile = new File(Environment.getExternalStorageDirectory() + "/title.jpg");
								if (!mPhotoFile.exists()) {
									mPhotoFile.createNewFile();
								}
								it_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
								startActivityForResult(it_camera, 1);
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						case 1:
							imgPath = 2;
							// 相册
							Intent it_photo = new Intent();
							// Lets any app that returns image content answer; the result Uri
							// arrives in onActivityResult under code 2.
							it_photo.setType("image/*");
							it_photo.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(it_photo, 2);
							break;
						default:
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}
				}).show();
	}

	/**
	 * Which field the popup edits: 1 sex, 2 age, 3 height, 4 weight. It is set before editUserMsg
	 * because both editUserMsg and sure_btn read it.
	 */
	private int showType = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_info_head_iv: // 上传 修改头像
			showActionSheet();
			break;
		case R.id.person_info_sex_rlayout: // 性别

			String[] sexStr = { getResources().getString(R.string.person_info_line_sex_male),
					getResources().getString(R.string.person_info_line_sex_female) };

			showType = 1;
			// Picker starts at index 0 when the label equals the male string, else at 1; this
			// includes an empty label. Labels are shown in place of the numbers 0..1.
			editUserMsg(v, 0, 1, sexStr, sexTv.getText().toString().equals(getResources().getString(R.string.person_info_line_sex_male)) ? 0 : 1);

			break;
		case R.id.person_info_age_rlayout: // 年龄

			showType = 2;
			// The label must hold an integer; Integer.parseInt throws NumberFormatException
			// otherwise. Age is picked in the range 10..120.
			int ageType = Integer.parseInt(ageTv.getText().toString());
			editUserMsg(v, 10, 120, null, ageType);
			break;
		case R.id.person_info_height_rlayout: // 身高

			showType = 3;
			int heightType = Integer.parseInt(heightTv.getText().toString());
			// Height is picked in the range 100..280.
			editUserMsg(v, 100, 280, null, heightType);
			break;
		case R.id.person_info_weight_rlayout: // 体重

			showType = 4;
			int weightType = Integer.parseInt(weightTv.getText().toString());
			// Weight is picked in the range 35..180.
			editUserMsg(v, 35, 180, null, weightType);

			break;
		case R.id.person_info_exit_btn: // 退出登陆
			// Mode 1 makes dialogT's confirm button run the logout steps.
			dialogType = TUI_CHU_DENG_LU;
			dialogT.show();
			dialogT.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi),
					getResources().getString(R.string.person_info_is_sure_exit), null, getResources().getString(
							R.string.simple_dialog_btn_sure), getResources().getString(R.string.simple_dialog_btn_cancel));
			break;
		case R.id.top_view_of_haved_right_menu_btn: // 提交完成修改用户信息
			// Only the name is read from the screen at submit time. Sex, age, height, weight and
			// avatar were already written into userModel by the picker and the crop result.
			userModel.setUserName(nameTv.getText().toString());

			RequestParams params = new RequestParams();
			params.put("userId", userModel.getUserId());
			params.put("userName", userModel.getUserName());
			params.put("selfIcons", userModel.getSelfIcons());
			params.put("sex", userModel.getSex());
			params.put("age", userModel.getAge());
			params.put("height", userModel.getHeight());
			params.put("weight", userModel.getWeight());
			params.put("mobile", userModel.getPhone());
			String source = PreferencesUtils.getString(mContext, "isThirdLogin");
			// registSource is sent unless the stored isThirdLogin value equals "0".
			if(!"0".equals(source)){
				params.put("registSource", source);
			}
			RequestClient.getRequestClient().post("appuser/update.do", params, new LoadCacheResponseHandler(this, new LoadDatahandler() {

				@Override
				public void onSuccess(JSONObject response) {
					try {
						// statusCode 1 publishes and persists the model and sets mode 2, so
						// confirming the notice closes the activity. dialogType is read only on
						// click, so setting it after show() still works.
						if (response.getInt("statusCode") == 1) {
							dialog.show();
							dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi),
									getResources().getString(R.string.person_info_user_message_update_success), getResources().getString(
											R.string.simple_dialog_btn_sure), null, null);

							UserModelManager.setUserModel(userModel);

							mSqliteDataProvider.updateUserByModel(userModel);

							dialogType = UPDATE_USER_MESSAGE_SUCCESS;
						} else if (response.getInt("statusCode") == 5001) {

							// statusCode 5001 shows the no-permission message. The edits stay only
							// in this activity's userModel.
							dialog.show();
							dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi),
									getResources().getString(R.string.person_info_no_quan_xian), getResources().getString(
											R.string.simple_dialog_btn_sure), null, null);
						} else {

							// Any other status shows the generic update-failed message; nothing is
							// published or persisted.
							dialog.show();
							dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi),
									getResources().getString(R.string.person_info_user_message_update_faile), getResources().getString(
											R.string.simple_dialog_btn_sure), null, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String error, String message) {
					dialog.show();
					dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), getResources().getString(
							R.string.simple_dialog_network_is_error), getResources().getString(R.string.simple_dialog_btn_sure),
							null, null);
				}

				@Override
				public void onFinish() {

				}
			}));
			break;
		// Confirm button of the picker popup: copies the picker value into both the label and
		// userModel, choosing the field by showType.
		case R.id.sure_btn:
			if (numberPic != null) {
				switch (showType) {
				case 1:
					String sexMsg = "";
					if (numberPic.getValue() == 0) {
						sexMsg = getResources().getString(R.string.person_info_line_sex_male);
					} else {
						sexMsg = getResources().getString(R.string.person_info_line_sex_female);
					}
					sexTv.setText(sexMsg);

					// Sex mapping: picker 0 gives the male label and stores "1"; picker 1 gives
					// female and stores "0". This is the mapping updatePesonInfo reads back.
					int i = sexMsg.equals(getResources().getString(R.string.person_info_line_sex_male)) ? 1 : 0;
					userModel.setSex(String.valueOf(i));
					break;
				case 2:
					ageTv.setText(String.valueOf(numberPic.getValue()));
					userModel.setAge(String.valueOf(numberPic.getValue()));
					break;
				case 3:
					heightTv.setText(String.valueOf(numberPic.getValue()));
					userModel.setHeight(String.valueOf(numberPic.getValue()));
					break;
				case 4:
					weightTv.setText(String.valueOf(numberPic.getValue()));
					userModel.setWeight(String.valueOf(numberPic.getValue()));
					break;
				}
			}

			// Dismissing fires PoponDismissListener, which restores the window alpha. Nulling the
			// field marks the popup as closed.
			if (popupwindow != null) {
				popupwindow.dismiss();
				popupwindow = null;
			}
			break;
		case R.id.cancel_btn:
			if (popupwindow != null) {
				popupwindow.dismiss();
				popupwindow = null;
			}
			break;
		}

	}

	/**
	 * 编辑用户信息
	 */
	@SuppressWarnings("deprecation")
	private void editUserMsg(View v, int min, int max, String[] sexStr, int type) {
		// 加载弹出框的布局
		View customView = getLayoutInflater().inflate(R.layout.pop_person_info_other_msg, null, false);
		TextView titleTv = (TextView) customView.findViewById(R.id.pop_person_info_title_tv);
		switch (showType) {
			case 1:
				titleTv.setText(getResources().getString(R.string.person_info_sex_edit_tv));
				break;
			case 2:
				titleTv.setText(getResources().getString(R.string.person_info_age_edit_tv));
				break;
			case 3:
				titleTv.setText(getResources().getString(R.string.person_info_height_edit_tv));
				break;
			case 4:
				titleTv.setText(getResources().getString(R.string.person_info_weight_edit_tv));
				break;
		}

		numberPic = (NumberPicker) customView.findViewById(R.id.pop_person_info_np);
		numberPic.setMaxValue(max);
		numberPic.setMinValue(min);
		// The picker opens at the current value, passed in as the type argument.
		numberPic.setValue(type);

		if (sexStr != null) {
			// For sex the two labels cover the whole 0..1 range, so each index shows male or
			// female instead of a number.
			numberPic.setDisplayedValues(sexStr);
		}

		// Blocks focus on the picker's inner text field, so values change only by scrolling and no
		// keyboard opens.
		numberPic.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		numberPic.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// 监听器
		numberPic.setOnClickListener(this);

		Button sureBtn = (Button) customView.findViewById(R.id.sure_btn);
		// 监听器
		sureBtn.setOnClickListener(this);

		Button cancelBtn = (Button) customView.findViewById(R.id.cancel_btn);
		// 监听器
		cancelBtn.setOnClickListener(this);

		// Only the screen width is used: the popup spans the full width and wraps its content
		// height.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;

		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, width, LayoutParams.WRAP_CONTENT, true);
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// 设置弹出位置
		popupwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// 设置背景透明度
		backgroundAlpha(0.4f);
		// 获取popupwindow焦点
		popupwindow.setFocusable(true);
		// 设置popupwindow可点击
		popupwindow.setTouchable(true);
		// 设置popupwindow 点击区域外不可点击
		popupwindow.setOutsideTouchable(false);
		popupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 监听消失
		popupwindow.setOnDismissListener(new PoponDismissListener());
		// 监听触屏
		customView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 (camera) and 2 (gallery) both set imgUri and start the crop with code 4. The
		// 120dp crop size is converted to pixels first. Code 4 reads the cropped result.
		switch (requestCode) {
		case 1: // 拍照
			if (resultCode == Activity.RESULT_OK) {
				// The capture writes into mPhotoFile, so the crop works on that file's Uri.
				if (mPhotoFile.exists()) {
					// 生成原文件的Uri
					imgUri = Uri.fromFile(mPhotoFile);
					startPhotoZoom(DisplayUtils.dip2px(getApplicationContext(), 120));
				}
			}
			break;
		case 2: // 相册
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				ContentResolver resolver = getContentResolver();
				// The gallery content Uri becomes the crop input and also its output target.
				imgUri = data.getData();
				startPhotoZoom(DisplayUtils.dip2px(getApplicationContext(), 120));
			}
			break;
		case 4: // 截图
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					setPicToView(data);
				}
			}
			break;
		}
	}

	/**
	 * 截图
	 */
	private void startPhotoZoom(int width) {
		// Asks for a square 1:1 crop of width x width pixels, with the result written back to
		// imgUri. setPicToView later re-reads that Uri.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imgUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", width);
		intent.putExtra("data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		// Broadcasts a media scan of the image Uri before the crop is started.
		Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intentBc.setData(imgUri);
		this.sendBroadcast(intentBc);
		startActivityForResult(intent, 4);
	}

	/**
	 * 保存截取的头像
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		try {

			// The previous bitmap is recycled before decoding the new one, so at most one avatar
			// bitmap is held.
			recycledBitmap(mBitmap);
			InputStream imgStream = getContentResolver().openInputStream(imgUri);
			mBitmap = BitmapFactory.decodeStream(imgStream);
			imgStream.close();

			// Gallery choice converts the decoded cropped bitmap. Camera choice reloads the fixed
			// title.jpg file instead, which is the same file imgUri points to.
			if (imgPath == 2) {
				mPhotoPath = ImageUtils.Bitmap2Bytes(mBitmap);
			} else if (imgPath == 1) {
				Bitmap bitmap = ImageUtils.convertToBitmap(Environment.getExternalStorageDirectory() + "/title.jpg");
				Drawable drawable = new BitmapDrawable(bitmap);
				mPhotoPath = ImageUtils.drawableToByte(drawable);
			}

			// The avatar is shown and stored in userModel right away, but it reaches the server
			// only when the right title button submits.
			Drawable d = ImageUtils.byteToDrawable(mPhotoPath);
			headIv.setImageDrawable(d);

			userModel.setSelfIcons(mPhotoPath);
		} catch (Exception e) {
			// Any exception, such as the Uri failing to open, is printed, and the steps after the
			// failing one are skipped.
			e.printStackTrace();
		}
	}

	private void recycledBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@SuppressWarnings("deprecation")
	public void backgroundAlpha(float bgAlpha) {
		// Applies the alpha (0..1) to the whole activity window, dimming everything behind the
		// popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 监听
	 */
	class PoponDismissListener implements OnDismissListener {
		@Override
		public void onDismiss() {
			// Runs on every dismissal path (sure, cancel or back key), so the dim never outlives
			// the popup.
			backgroundAlpha(1f);// 隐藏背景阴影
		}
	}

	/**
	 * 更新个人信息
	 * 
	 * @method updatePesonInfo
	 */
	private void updatePesonInfo() {
		if (userModel != null) {
			String id = userModel.getUserId();
		}

		// A null or empty name shows the placeholder string instead.
		if (userModel.getUserName() != null && userModel.getUserName().length() > 0) {
			nameTv.setText(userModel.getUserName());
		} else {
			nameTv.setText(getResources().getString(R.string.person_info_ni_cheng));
		}

		// Average steps per day uses integer division: 10000 steps over 4 days shows 2500, and 0
		// days shows 0 instead of dividing.
		int stepsNum = userModel.getTotalStep();
		int daysNum = userModel.getTotalDay();
		int temp = 0;

		if (daysNum != 0) {
			temp = stepsNum / daysNum;
		}

		daysTv.setText(String.valueOf(temp));
		stepDayTv.setText(String.valueOf(daysNum));

		if (userModel.getTotalDistance() != null) {
			// parseDouble throws NumberFormatException on a non-numeric value. The pattern keeps
			// two decimals: 3.14159 shows 3.14 and 0.5 shows 0.50.
			double tempTotalDistance = Double.parseDouble(userModel.getTotalDistance());
			DecimalFormat df = new DecimalFormat("######0.00");
			mileagesTv.setText(df.format(tempTotalDistance));
		} else {
			mileagesTv.setText("0.00");
		}

		// Only "0" (female) and "1" (male) change the label; a null or other value leaves it as it
		// is.
		if (userModel.getSex() != null && "0".equals(userModel.getSex())) {
			sexTv.setText(getResources().getString(R.string.person_info_line_sex_female));
		} else if (userModel.getSex() != null && "1".equals(userModel.getSex())) {
			sexTv.setText(getResources().getString(R.string.person_info_line_sex_male));
		}

		// Null age, height or weight leaves the label unchanged; the pickers later parse these
		// labels as integers.
		if (userModel.getAge() != null) {
			ageTv.setText(userModel.getAge());
		}

		if (userModel.getHeight() != null) {
			heightTv.setText(userModel.getHeight());
		}

		if (userModel.getWeight() != null) {
			weightTv.setText(userModel.getWeight());
		}

		if (userModel.getPhone() != null && userModel.getPhone().length() > 0) {
			telTv.setText(userModel.getPhone());
		} else {
			telTv.setText(getResources().getString(R.string.person_info_wei_bangding));
		}

		// selfIcons longer than 20 characters is treated as an avatar string and decoded through
		// ImageUtils. Anything shorter leaves the layout's default image.
		if (userModel.getSelfIcons() != null && userModel.getSelfIcons().length() > 20) {
			mPhotoPath = userModel.getSelfIcons();
			Drawable d = ImageUtils.byteToDrawable(mPhotoPath);
			headIv.setImageDrawable(d);
		}

	}
}
