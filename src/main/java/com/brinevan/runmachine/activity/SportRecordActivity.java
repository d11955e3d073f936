/*
 * Shows the signed-in user's step records as a bar chart for a day, week or month period and lets
 * the user share the figures for one bar. Picking a period sets chooseType and calls getData,
 * which requests that period's records and rebuilds the chart. Tapping a bar sets listIndex and
 * isShareTouch, fills the distance, time and calorie fields, and opens a share prompt. The share
 * button and the prompt both call shareAction, which reads lists at listIndex and starts
 * ShareActivity.
 */
package com.brinevan.runmachine.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.appwidget.FreedomHistogramView;
import com.brinevan.runmachine.appwidget.SimpleDialog;
import com.brinevan.runmachine.helper.LoadCacheResponseHandler;
import com.brinevan.runmachine.helper.LoadDatahandler;
import com.brinevan.runmachine.helper.RequestClient;
import com.brinevan.runmachine.listener.HistogramOnClickListener;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.RunRecordModel;
import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.json.JSONObject;

/**
 * 功能：运动记录<br>
 */
public class SportRecordActivity extends SlidingBaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private RadioButton dayRbtn;
	private RadioButton weekRbtn;
	private RadioButton monthRbtn;
	private Button shareBtn;
	private RadioGroup rg;
	private RequestClient requestClient;
	private RelativeLayout recordLlayout;
	private int year;
	private int month;
	private int day;
	/** 1-day,2-week 3-month */
	private int chooseType;
	private SimpleDialog dialog;
	private SimpleDialog msgDialog;
	private FreedomHistogramView freedomHistorygramView;
	private ProgressDialog proDialog;

	private Context mContext;

	/** 记录数据 */
	private ArrayList<RunRecordModel> lists = new ArrayList<RunRecordModel>();
	private TextView distanceTv;
	private TextView timeTv;
	private TextView kcalTv;
	/*** y轴数据集合,x轴日 */
	private List<double[]> values = new ArrayList<double[]>();
	/*** 点击索引 */
	private int listIndex;
	private GraphicalView chartView;
	private UserModel userModel;

	/**
	 * Set true when a bar is tapped and reset on every period switch, so sharing always needs a
	 * bar picked in the current period.
	 */
	private boolean isShareTouch = false;

	/**
	 * init must run before getData, because getData uses userModel, requestClient, the dialogs and
	 * the date fields that init sets. chooseType 1 matches the day button, which init colours as
	 * selected.
	 */
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_record);
		init();
		setTitleBar();
		chooseType = 1;
		getData();
	}

	/** 获取数据 */
	private void getData() {
		// The progress dialog is dismissed in each of the three callbacks below, whichever of them
		// runs.
		proDialog = ProgressDialog.show(this, getResources().getString(R.string.simple_dialog_title_tishi), "");
		proDialog.show();
		RequestParams params = new RequestParams();
		// The date is the one captured once in init. month comes from Calendar.MONTH, so it is
		// zero-based (January is 0) and is sent that way.
		params.put("token", userModel.getToken());
		params.put("day", day);
		params.put("month", month);
		params.put("year", year);
		// Each chooseType value selects its own endpoint; the shown code only ever sets chooseType
		// to 1, 2 or 3.
		String urlStr = null;
		switch (chooseType) {
		case 1:
			urlStr = "appstep/get_steps_by_day.do";
			break;
		case 2:
			urlStr = "appstep/get_steps_by_week.do";
			break;
		case 3:
			urlStr = "appstep/get_steps_by_month.do";
			break;
		}
		requestClient.get(1, urlStr, params,
				new LoadCacheResponseHandler(this, new LoadDatahandler() {
					@Override
					public void onSuccess(JSONObject response) {
						if (proDialog != null) {
							proDialog.dismiss();
						}
						// Drops the previous chart before anything else, so switching periods
						// never stacks two charts in the layout.
						recordLlayout.removeView(freedomHistorygramView);
						Log.i(response.toString());
						try {
							// Only statusCode 1 rebuilds the chart; any other code leaves the
							// layout with no chart.
							if (response.getInt("statusCode") == 1) {// 成功
								String tempData = response.get("data").toString();
								if (tempData != null) {// 获取数据成功
									Gson gson = new Gson();
									// Replaces lists with the new period's records, so later taps
									// and shares read this response.
									lists = gson
											.fromJson(
													tempData,
													new TypeToken<List<RunRecordModel>>() {
													}.getType());
									// Bar i takes its height from lists[i].getSteps() and its
									// label from the same record, so bars, labels and records
									// share one index.
									double[] d = new double[lists.size()];
									List<String> stringList = new ArrayList<String>();
									// Width depends on the period: 50 for day, 80 for week, 40 for
									// month. It is set inside the loop, so an empty list keeps 50.
									int width = 50;
									for (int i = 0; i < lists.size(); i++) {
										d[i] = lists.get(i).getSteps();
										switch (chooseType) {
										case 1:
											width = 50;
											stringList.add(lists.get(i)
													.getDay());
											break;
										case 2:
											width = 80;
											stringList.add(lists.get(i)
													.getWeek());
											break;
										case 3:
											width = 40;
											stringList.add(lists.get(i)
													.getMonth());
											break;
										}
									}
									// A single series under key 1 holds every bar height.
									Map<Integer, double[]> map = new HashMap<Integer, double[]>();
									map.put(1, d);
									freedomHistorygramView = new FreedomHistogramView(
											SportRecordActivity.this, map, 22,
											width, stringList, 5, 40.f, true);
									freedomHistorygramView
											.setTitle(new String[] { "运动记录" });
									freedomHistorygramView
											.setTitle(false);
									recordLlayout.addView(freedomHistorygramView);
									freedomHistorygramView
											.setHistogramOnClickListener(new HistogramOnClickListener() {
												@Override
												public void onClick(
														int columnIndex) {
													isShareTouch = true;
													// The code treats columnIndex as 1-based: tapping
													// column 3 reads lists[2] and stringList[2].
													listIndex = columnIndex - 1;
													// listIndex must be set before this call, since
													// fillSportMessage reads it.
													fillSportMessage();
													String contentString = "";
													String titleString = "";
													// The title is the bar's label plus a period suffix.
													// With distance 2.5, steps 3000 and calories 120,
													// the message reads label + suffix +
													// "运动了2.5km,相当于步行3000步,消耗了120kcal".
													switch (chooseType) {
													case 1:
														titleString = stringList
																.get(listIndex)
																+ "一天";
														break;
													case 2:
														titleString = stringList
																.get(listIndex)
																+ "一周";
														break;
													case 3:
														titleString = stringList
																.get(listIndex)
																+ "月份";
														break;
													}
													contentString = titleString
															+ "运动了"
															+ lists.get(
																	listIndex)
																	.getDistance()
															+ "km,相当于步行"
															+ lists.get(
																	listIndex)
																	.getSteps()
															+ "步,消耗了"
															+ lists.get(
																	listIndex)
																	.getCalories()
															+ "kcal";

													// The confirm button of msgDialog calls shareAction
													// with the listIndex set just above.
													msgDialog.show();
													msgDialog.setTextViewContent(
															"分享运动",
															contentString,
															null, "分享", "取消");
												}
											});
								}
							}
						} catch (Exception e) {
							// JSON or parse errors are only printed; the old chart has already
							// been removed, so the layout stays empty.
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						if (proDialog != null) {
							proDialog.dismiss();
						}
					}

					@Override
					public void onFailure(String errorMsg, String msg) {
						if (proDialog != null) {
							proDialog.dismiss();
						}
						dialog.show();
						dialog.setTextViewContent(
								getResources().getString(
										R.string.simple_dialog_title_tishi),
								getResources()
										.getString(
												R.string.simple_dialog_network_is_error),
								getResources().getString(
										R.string.simple_dialog_btn_sure), null,
								null);

					}
				}));

	}

	/*** 填充运动信息 */
	private void fillSportMessage() {
		// Reads the record at listIndex and appends units: km for distance, min for getStime, kcal
		// for calories.
		distanceTv.setText(String.valueOf(lists.get(listIndex).getDistance())
				+ "km");
		timeTv.setText(String.valueOf(lists.get(listIndex).getStime()) + "min");
		kcalTv.setText(String.valueOf(lists.get(listIndex).getCalories())
				+ "kcal");
	}

	/** 初始化 */
	private void init() {
		Calendar calendar;
		// The date is taken once here; every later request reuses it, whichever period is chosen.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);

		// getData reads the token from this model, so a user must already be loaded.
		userModel = UserModelManager.getUserModel();

		shareBtn = (Button) findViewById(R.id.sport_record_activity_share_btn);
		shareBtn.setOnClickListener(this);

		rg = (RadioGroup) findViewById(R.id.sport_record_activity_rg);
		dayRbtn = (RadioButton) findViewById(R.id.sport_record_activity_rbtn_day);
		weekRbtn = (RadioButton) findViewById(R.id.sport_record_activity_rbtn_week);
		monthRbtn = (RadioButton) findViewById(R.id.sport_record_activity_rbtn_month);

		// Gray marks the selected period and white the others; day starts selected.
		dayRbtn.setTextColor(Color.GRAY);
		weekRbtn.setTextColor(Color.WHITE);
		monthRbtn.setTextColor(Color.WHITE);

		rg.setOnCheckedChangeListener(this);

		recordLlayout = (RelativeLayout) findViewById(R.id.sport_record_activity_acharengine_layout);

		requestClient = RequestClient.getRequestClient();

		// Single-button dialog used both for network errors and for the "tap a bar first" prompt;
		// its button only closes it.
		dialog = new SimpleDialog(mContext, 1,
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, null, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Share prompt shown after a bar tap: the confirm button shares and then closes the
		// dialog, and the cancel button only closes it.
		msgDialog = new SimpleDialog(mContext, 2, null,
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareAction();
						msgDialog.dismiss();
					}
				}, new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msgDialog.dismiss();
					}
				});
		msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		distanceTv = (TextView) findViewById(R.id.sport_record_activity_total_distance);
		timeTv = (TextView) findViewById(R.id.sport_record_activity_total_time);
		kcalTv = (TextView) findViewById(R.id.sport_record_activity_total_kcal);
	}

	/** 设置 标题栏 */
	private void setTitleBar() {

		// *******************************标题栏*******************************
		/** 显示标题 */
		TextView titleTV = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText("运动记录");

		// The left title button closes this activity.
		Button rBtn = (Button) findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		rBtn.setBackgroundResource(R.drawable.sliding_btn_img);
		rBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case recolours the buttons, sets chooseType, fetches the new period, clears the
		// summary fields and resets isShareTouch, so no figures from the old period stay on
		// screen.
		switch (checkedId) {
		case R.id.sport_record_activity_rbtn_day:
			dayRbtn.setTextColor(Color.GRAY);
			weekRbtn.setTextColor(Color.WHITE);
			monthRbtn.setTextColor(Color.WHITE);
			chooseType = 1;
			getData();
			distanceTv.setText("");
			timeTv.setText("");
			kcalTv.setText("");
			isShareTouch = false;
			break;
		case R.id.sport_record_activity_rbtn_week:
			weekRbtn.setTextColor(Color.GRAY);
			dayRbtn.setTextColor(Color.WHITE);
			monthRbtn.setTextColor(Color.WHITE);
			chooseType = 2;
			getData();
			distanceTv.setText("");
			timeTv.setText("");
			kcalTv.setText("");
			isShareTouch = false;
			break;
		case R.id.sport_record_activity_rbtn_month:
			monthRbtn.setTextColor(Color.GRAY);
			dayRbtn.setTextColor(Color.WHITE);
			weekRbtn.setTextColor(Color.WHITE);
			chooseType = 3;
			getData();
			distanceTv.setText("");
			timeTv.setText("");
			kcalTv.setText("");
			isShareTouch = false;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sport_record_activity_share_btn:
			// Sharing is only allowed after a bar in the current period has been tapped; otherwise
			// the user is told to tap one first.
			if(isShareTouch){
				shareAction();
			}else{
				dialog.show();
				dialog.setTextViewContent(
						getResources().getString(
								R.string.simple_dialog_title_tishi),
						getResources()
								.getString(
										R.string.share_activity_msg_touch_share_msg),
						getResources()
								.getString(R.string.simple_dialog_btn_sure),
						null, null);
			}
			break;
		}

	}

	private void shareAction() {
		// Every extra is sent as a String. "time" is the record's label for the current period,
		// and "type" is "day", "week" or "month" to match it.
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("steps",
				String.valueOf(lists.get(listIndex).getSteps()));
		switch (chooseType) {
		case 1:
			intent.putExtra("time", lists.get(listIndex).getDay());
			intent.putExtra("type", "day");
			break;
		case 2:
			intent.putExtra("time", lists.get(listIndex).getWeek());
			intent.putExtra("type", "week");
			break;
		case 3:
			intent.putExtra("time", lists.get(listIndex).getMonth());
			intent.putExtra("type", "month");
			break;
		}
		// stime, distance and kcal come from the same record as steps, at the shared listIndex.
		intent.putExtra("stime",
				String.valueOf(lists.get(listIndex).getStime()));
		intent.putExtra(
				"distance",
				String.valueOf(lists.get(listIndex).getDistance()));
		intent.putExtra(
				"kcal",
				String.valueOf(lists.get(listIndex).getCalories()));
		startActivity(intent);
	}
}
