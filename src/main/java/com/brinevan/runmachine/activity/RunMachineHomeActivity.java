/*
 * Shows the running machine's live status, reported over Bluetooth LE, and sends it start, pause,
 * stop and speed commands. BluetoothLeClass passes each MachineModel to refresh, which fills the
 * readouts, redraws the two swipeable pages and keeps the latest report in lastMachineModel. Every
 * command button reads that stored report to build the mode, speed and sound values it hands to
 * BluetoothSendData. Step and time targets are loaded from preferences in onStart, and the switch
 * button picks which one the second page measures against. A standby report that follows running
 * posts the session to the server once, and the next running report clears the step and run-time
 * counters.
 */
package com.brinevan.runmachine.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.adapter.GuidePageAdapter;
import com.brinevan.runmachine.appwidget.ProgressView;
import com.brinevan.runmachine.appwidget.SimpleDialog;
import com.brinevan.runmachine.helper.LoadCacheResponseHandler;
import com.brinevan.runmachine.helper.LoadDatahandler;
import com.brinevan.runmachine.helper.RequestClient;
import com.brinevan.runmachine.manager.BluetoothLeClass;
import com.brinevan.runmachine.manager.BluetoothLeClass.RefreshView;
import com.brinevan.runmachine.manager.BluetoothSendData;
import com.brinevan.runmachine.manager.InterpretingDataBle;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.MachineModel;
import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.provider.SqliteDataProvider;
import com.brinevan.runmachine.util.Log;
import com.brinevan.runmachine.util.PreferencesUtils;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is the click listener for the start, stop, speed and switch buttons and the RefreshView that
 * BluetoothLeClass calls with new status. The fields below hold the state these callbacks share:
 * the last report, the chosen target mode, the two targets and the flags that drive the
 * upload-and-reset cycle.
 */
public class RunMachineHomeActivity extends SlidingBaseActivity
		implements OnClickListener, RefreshView {

	// 屏幕
	private WakeLock wakeLock = null;

	private Context mContext;
	private UserModel userModel;

	private SqliteDataProvider mSqliteDataProvider;
	private ViewGroup viewPics;
	private ViewGroup viewPoints;

	private TextView timeTv;
	private TextView distanceTv;// 步数
	private TextView calTv;// 卡路里
	private TextView heartTv;// 心率

	private ImageView imageView;

	private ImageView[] imageViews;
	private ViewPager viewPager;
	private View layout1;
	private View layout2;
	private ArrayList<View> pageViews;

	private TextView speedShuTv;// 速度竖
	private TextView speedHengTv;

	private TextView remainingTypeTv;
	private TextView targetTypeTv;
	private ProgressView mProgressView;
	private ImageView speedIv;

	private ImageView addSpeedBtn;
	private ImageView submitSpeedBtn;
	private Button startRunBtn;
	private ImageView switchBtn;
	private Button stopRunBtn;

	/**
	 * Selects what the second page measures: 1 compares steps with targetStepNumber, 2 compares
	 * minutes with targetTimeNumber. The switch button flips it.
	 */
	private int showResetType;// 里程 1 ， 时间 2

	private SimpleDialog dialog;
	private int pingMuType;// 判断横竖屏

	private RequestClient requestClient;
	/**
	 * Set by every running-mode report and cleared when the next standby report posts the session,
	 * so each run is uploaded once.
	 */
	private boolean isUpdate = false;
	private ProgressDialog proDialog;

	/**
	 * Set when the start button raises the confirmation dialog in standby; the dialog's button
	 * sends the start command only while this is set.
	 */
	private boolean isStart = false;
	/**
	 * Latest report accepted by refresh. It is null until the first one arrives, and until then
	 * the command buttons send nothing, even with Bluetooth on and connected.
	 */
	private MachineModel lastMachineModel;

	private int targetStepNumber;// 目标步数
	private int targetTimeNumber;// 目标时间（分中为单位）

	private long exitTime = 0;//退出时间

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initData();
		mContext = this;
		// Read once here; refreshPageViewMsg uses it to choose between portrait and landscape
		// button art.
		pingMuType = getResources().getConfiguration().orientation;

		LayoutInflater inflater = getLayoutInflater();

		pageViews = new ArrayList<View>();

		// The two ViewPager pages: layout1 holds the speed readout and speed buttons, layout2 the
		// target progress and the switch button.
		layout1 = inflater.inflate(R.layout.layout1, null);
		layout2 = inflater.inflate(R.layout.layout2, null);
		pageViews.add(layout1);
		pageViews.add(layout2);

		imageViews = new ImageView[pageViews.size()];

		viewPics = (ViewGroup) inflater.inflate(
				R.layout.activity_run_machine_home, null);

		viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);

		viewPager = (ViewPager) viewPics.findViewById(R.id.viewPager);

		// Builds one 18 by 18 pixel indicator dot per page with a 15-pixel right gap; the first
		// dot starts checked to match the pager's first page.
		for (int i = 0; i < pageViews.size(); i++) {

			imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
			params.setMargins(0, 0, 15, 0);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.view_page_check);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.view_page_no_check);
			}
			viewPoints.addView(imageViews[i]);
		}
		// The content view is set before init runs, because init finds the heart, distance,
		// calorie, time and run buttons through the activity's own findViewById.
		setContentView(viewPics);

		viewPager.setAdapter(new GuidePageAdapter(pageViews));

		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		initTop(getResources().getString(R.string.home_title_bar_tv));

		init();

		setTitleBar();

		// Starts in step mode; onStart runs after onCreate, so its label setup already sees this
		// value.
		showResetType = 1;

	}

	@SuppressWarnings("deprecation")
	private void setTitleBar() {

		Button musicBtn = (Button) findViewById(R.id.top_view_of_haved_right_menu_btn);
		musicBtn.setText("音乐");
		musicBtn.setVisibility(View.VISIBLE);
		musicBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断蓝牙音响的连接状态
				BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		        // getDefaultAdapter returns null on a device without Bluetooth, so the button then
		        // only writes a log line.
		        if(ba == null){
		            Log.i("蓝牙适配器是否存在，即发生了错误");
		        } else {
		            if(ba.isEnabled()){
		                Log.i("enable");
		                {
		                    int a2dp = ba.getProfileConnectionState(BluetoothProfile.A2DP);
		                    Log.i("a2dp: "+a2dp);
		                    // The music screen opens only when an A2DP device is connected;
		                    // otherwise the system Bluetooth settings are shown.
		                    if(a2dp == BluetoothProfile.STATE_CONNECTED){
		                    	Intent musicIntent = new Intent(RunMachineHomeActivity.this, PlayMusicActivity.class);
		                    	startActivity(musicIntent);
		                    } else{
		                    	Intent intent=new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		            			startActivity(intent);
		                    }
		                }
		            }
		            else{
		            	// Bluetooth is off, so the settings screen opens instead of the music
		            	// screen.
		            	Intent intent=new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            			startActivity(intent);
		            }
		        }
			}
		});
	}

	/**
	 * Binds the page and activity views, makes this activity their click listener and builds the
	 * shared prompt dialog. Speed controls come from layout1, target controls from layout2, and
	 * the rest from the activity's content view.
	 */
	private void init() {

		speedShuTv = (TextView) layout1
				.findViewById(R.id.home_layout1_speed_tv);
		speedIv = (ImageView) layout1.findViewById(R.id.home_layout1_iv);
		addSpeedBtn = (ImageView) layout1
				.findViewById(R.id.activity_home_run_machine_speed_add_btn);
		addSpeedBtn.setOnClickListener(this);
		submitSpeedBtn = (ImageView) layout1
				.findViewById(R.id.activity_home_run_machine_speed_submit_btn);
		submitSpeedBtn.setOnClickListener(this);

		remainingTypeTv = (TextView) layout2
				.findViewById(R.id.home_layout2_remaining_type_tv);
		speedHengTv = (TextView) layout2
				.findViewById(R.id.home_layout2_remaining_data_tv);
		targetTypeTv = (TextView) layout2
				.findViewById(R.id.home_layout2_remaining_target_tv);
		mProgressView = (ProgressView) layout2
				.findViewById(R.id.home_layout2_progressView);

		startRunBtn = (Button) findViewById(R.id.activity_home_run_machine_start_run_btn);
		startRunBtn.setOnClickListener(this);

		switchBtn = (ImageView) layout2
				.findViewById(R.id.activity_home_run_machine_switch_btn);
		switchBtn.setOnClickListener(this);

		heartTv = (TextView) findViewById(R.id.activity_run_machine_land_heart_tv);
		distanceTv = (TextView) findViewById(R.id.activity_run_machine_land_step_tv);// 步数
		calTv = (TextView) findViewById(R.id.activity_run_machine_land_heat_tv);// 卡路里
		timeTv = (TextView) findViewById(R.id.activity_run_machine_land_time_tv);// 时间

		stopRunBtn = (Button) findViewById(R.id.activity_home_run_machine_stop_run_btn);
		stopRunBtn.setOnClickListener(this);

		// One dialog serves both the start confirmation and the prompts asking the user to start
		// first. Its button sends the start command only when isStart was set by the start button
		// and a report exists; otherwise it just closes. Clearing isStart after sending stops a
		// later prompt from sending it again.
		dialog = new SimpleDialog(mContext, 1, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isStart) {
					if(lastMachineModel != null){
						// Speed is scaled by ten and sent in hex with mode "01"; for example a
						// speed of 2.5 gives 25, sent as "19", and a sound of 10 is sent as "a".
						int tempspeed = (int) (lastMachineModel.getSpeed() * 10);
						int tempsound = lastMachineModel.getSound();
						BluetoothSendData
								.getBleSendData()
								.setDataString(
										"01",
										Integer.toHexString(tempspeed),
										Integer.toHexString(tempsound));
						isStart = false;
					}
				}
				dialog.dismiss();
			}
		}, null, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		requestClient = RequestClient.getRequestClient();
	}

	/**
	 * Loads the current user; onStart loads it again on every start, so a user change is picked up
	 * when returning here.
	 */
	private void initData() {
		mSqliteDataProvider = new SqliteDataProvider(mContext);
		userModel = UserModelManager.getUserModel();
	}

	/**
	 * Re-registers this activity as the receiver of Bluetooth status, zeroes both targets and
	 * reloads only the targets the user has enabled. A disabled target stays 0, which the labels
	 * below show as not set. Running on every start means targets changed on another screen take
	 * effect on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		userModel = UserModelManager.getUserModel();
		BluetoothLeClass.getBleClass().setRefreshView(RunMachineHomeActivity.this);

		this.targetStepNumber = 0;
		this.targetTimeNumber = 0;

		// With a user id, targets are read from keys prefixed with that id, for example id "u7"
		// reads "u7targetStepNum"; otherwise the bare key is read.
		if (userModel != null && userModel.getUserId() != null) {
			if (userModel.isOpenSteps()) {
				targetStepNumber = PreferencesUtils.getInt(
						mContext,
						userModel.getUserId()
								+ "targetStepNum");
			}
			if (userModel.isOpenTimes()) {
				targetTimeNumber = PreferencesUtils.getInt(
						mContext,
						userModel.getUserId()
								+ "targetTimeNum");
			}
		} else {
			if (userModel.isOpenSteps()) {
				targetStepNumber = PreferencesUtils.getInt(mContext,
						"targetStepNum");
			}
			if (userModel.isOpenTimes()) {
				targetTimeNumber = PreferencesUtils.getInt(mContext,
						"targetTimeNum");
			}
		}

		// Same label logic as the switch button, so the labels match the current mode after
		// returning here.
		if (showResetType == 1) {
			remainingTypeTv.setText(getResources().getString(
					R.string.run_machine_home_and_step));
			if (targetStepNumber == 0) {
				targetTypeTv.setText(getResources().getString(
						R.string.sport_target_no_set_target_steps));
			} else {
				targetTypeTv.setText(String.valueOf(targetStepNumber)
						+ getResources().getString(
								R.string.sport_target_step_tv));
			}
		} else if (showResetType == 2) {
			remainingTypeTv.setText(getResources().getString(
					R.string.run_machine_home_and_time));
			if (targetTimeNumber == 0) {
				targetTypeTv.setText(getResources().getString(
						R.string.sport_target_no_set_target_times));
			} else {
				targetTypeTv.setText(String.valueOf(targetTimeNumber)
						+ getResources().getString(
								R.string.sport_target_minute_tv));
			}
		}

	}

	@Override
	public void initLeftMenu() {
		super.initLeftMenu();

	}

	/**
	 * The screen stays bright only from resume to pause, so leaving this screen lets the device
	 * sleep again.
	 */
	@Override
	protected void onResume() {
		
		// 记录屏幕点亮
		acquireWakeLock(RunMachineHomeActivity.this);
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		//释放屏幕
		releaseWakeLock();
		super.onPause();
	}
	
	/**
	 * Builds and acquires a screen-bright wake lock only when the field is null, so repeated calls
	 * while a lock exists do nothing.
	 */
	public void acquireWakeLock(Context context)
	{
		if (wakeLock == null)
		{
			PowerManager localPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = localPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
			wakeLock.acquire();
		}
	}
	
	/**
	 * Releases and drops the lock only while it is held, so a second call or a call without a
	 * prior acquire does nothing.
	 */
	public void releaseWakeLock()
	{
		if ((wakeLock != null) && (wakeLock.isHeld()))
		{
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * The switch button works at any time; every other button goes through the Bluetooth checks
	 * below before a command can be sent.
	 */
	@Override
	public void onClick(View v) {

		// Flips between step and time mode and updates the target text, label and button image.
		// The remaining value and progress wait for the next report.
		if (v.getId() == R.id.activity_home_run_machine_switch_btn) {
			if (showResetType == 1) {
				showResetType = 2;

				if (targetTimeNumber == 0) {
					targetTypeTv.setText(getResources().getString(
							R.string.sport_target_no_set_target_times));
				} else {
					targetTypeTv.setText(String.valueOf(targetTimeNumber)
							+ getResources().getString(
									R.string.sport_target_minute_tv));
				}

				remainingTypeTv.setText(getResources().getString(
						R.string.run_machine_home_and_time));
				switchBtn
						.setBackgroundResource(R.drawable.home_land_and_time_img_btn);
			} else if (showResetType == 2) {
				showResetType = 1;
				if (targetStepNumber == 0) {
					targetTypeTv.setText(getResources().getString(
							R.string.sport_target_no_set_target_steps));
				} else {
					targetTypeTv.setText(String.valueOf(targetStepNumber)
							+ getResources().getString(
									R.string.sport_target_step_tv));
				}

				remainingTypeTv.setText(getResources().getString(
						R.string.run_machine_home_and_step));
				switchBtn
						.setBackgroundResource(R.drawable.home_land_and_mileage_img_btn);
			}

		} else {

			// Checks run in order: Bluetooth on, machine connected, a report received. The first
			// one that fails decides the outcome, and no command is sent in that case. With no
			// report yet the click does nothing.
			if (!BluetoothLeClass.getBleClass().bluetoothIsOpen(this)) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				this.startActivityForResult(enableBtIntent, 1);
			} else if (!BluetoothLeClass.getBleClass().getConnectState()) {
				Intent myselfIntent = new Intent(RunMachineHomeActivity.this,
						ConnectBleActivity.class);
				startActivity(myselfIntent);
			} else if (lastMachineModel != null) {
				switch (v.getId()) {
				// The stop button sends mode "00" with the current speed and sound.
				case R.id.activity_home_run_machine_stop_run_btn: {

					int speed = (int) (lastMachineModel.getSpeed() * 10);
					int sound = lastMachineModel.getSound();
					BluetoothSendData.getBleSendData().setDataString("00",
							Integer.toHexString(speed), Integer.toHexString(sound));
					break;
				}
				case R.id.activity_home_run_machine_start_run_btn: {
					int speed = (int) (lastMachineModel.getSpeed() * 10);
					int sound = lastMachineModel.getSound();

					// What the start button does depends on the last reported mode: standby raises
					// the confirmation dialog, running (1) sends "02", paused (2) sends "01", and
					// any other mode sends nothing.
					if (lastMachineModel.getModel() == 0) {// 待机
						dialog.show();
						dialog.setTextViewContent(
								getResources().getString(
										R.string.simple_dialog_title_tishi),
								getResources()
										.getString(
												R.string.run_machine_home_start_run_dialog),
								getResources().getString(
										R.string.simple_dialog_btn_sure), null,
								null);
						// Marks the open prompt as a start confirmation for the dialog's listener.
						isStart = true;
					} else if (lastMachineModel.getModel() == 1) {// 运行
						BluetoothSendData.getBleSendData().setDataString("02",
								Integer.toHexString(speed),
								Integer.toHexString(sound));
					} else if (lastMachineModel.getModel() == 2) {// 暂停
						BluetoothSendData.getBleSendData().setDataString("01",
								Integer.toHexString(speed),
								Integer.toHexString(sound));
					}
					break;
				}
				case R.id.activity_home_run_machine_speed_add_btn: {
					// Speed changes are only sent while running; in any other mode the dialog asks
					// the user to start first.
					if (lastMachineModel.getModel() != 1) {
						dialog.show();
						dialog.setTextViewContent(
								getResources().getString(
										R.string.simple_dialog_title_tishi),
								getResources()
										.getString(
												R.string.run_machine_home_please_start_run),
								getResources().getString(
										R.string.simple_dialog_btn_sure), null,
								null);
					} else {
						// The speed-add button sends the current speed plus 0.5, scaled by ten
						// and written in hex; for example 3.5 becomes (4.0 * 10) = 40, sent as
						// "28". The mode goes out in hex and the sound in decimal.
						int speed = (int) ((lastMachineModel.getSpeed() + 0.5) * 10);
						int model = lastMachineModel.getModel();
						if (model == -1) {
							model = 1;
						}
						int sound = lastMachineModel.getSound();
						BluetoothSendData.getBleSendData().setDataString(
								Integer.toHexString(model),
								Integer.toHexString(speed),
								String.valueOf(sound));
					}
					break;
				}
				case R.id.activity_home_run_machine_speed_submit_btn: {
					// Same running-only rule as the speed-add button.
					if (lastMachineModel.getModel() != 1) {
						dialog.show();
						dialog.setTextViewContent(
								getResources().getString(
										R.string.simple_dialog_title_tishi),
								getResources()
										.getString(
												R.string.run_machine_home_please_start_run),
								getResources().getString(
										R.string.simple_dialog_btn_sure), null,
								null);
					} else {
						// The speed-submit button sends the current speed minus 0.5 in the same
						// format; for example 3.5 becomes (3.0 * 10) = 30, sent as "1e".
						int speed = (int) ((lastMachineModel.getSpeed() - 0.5) * 10);
						int model = lastMachineModel.getModel();
						if (model == -1) {
							model = 1;
						}
						int sound = lastMachineModel.getSound();
						BluetoothSendData.getBleSendData().setDataString(
								Integer.toHexString(model),
								Integer.toHexString(speed),
								String.valueOf(sound));
					}
					break;
				}
				}
			}
		}
	}

	/**
	 * Called by BluetoothLeClass with each parsed report. Reports with no model or no connection
	 * are dropped, leaving the screen and lastMachineModel unchanged. The report is stored only
	 * after the views update, so the click handlers act on the last report shown.
	 */
	@Override
	public void refresh(MachineModel machineModel, boolean connectState) {

		if (machineModel != null && connectState) {
			if (connectState && machineModel != null) {
				refreshMsgTextVie(machineModel);
				refreshPageViewMsg(machineModel);
				lastMachineModel = machineModel;
			}
		}
	}

	/**
	 * Set when a standby report posts a finished run. It is cleared by the next running report,
	 * after that report resets the counters, and also by any paused report.
	 */
	private boolean isStopType;// 停止运动时，下一次点击启动按钮，步数、时间置为0

	/**
	 * Updates the speed readout and ring, the run buttons for the reported mode, and the remaining
	 * value and progress for the current target mode. Mode 0 is standby, 1 running and 2 paused;
	 * any other mode leaves the buttons unchanged.
	 */
	private void refreshPageViewMsg(MachineModel machineModel) {

		speedShuTv.setText(String.valueOf(machineModel.getSpeed()));
		showMachineSpeedImg(machineModel);

		switch (machineModel.getModel()) {
		case 0:
			// Only the first standby report after running posts the session. Clearing isUpdate at
			// once keeps later standby reports from posting it again.
			if (isUpdate) {
				isUpdate = false;
				isStopType = true;

				RequestParams params = new RequestParams();
				params.put("userId",
						userModel.getUserId());
				SimpleDateFormat sd = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");// 日期类型的格式
				Date d = new Date(System.currentTimeMillis());
				params.put("subTime", sd.format(d));

				params.put("step",
						machineModel.getStep() + "");
				params.put("speed",
						machineModel.getSpeed()
								+ "");
				params.put("heartbeat",
						machineModel.getHeart()
								+ "");
				params.put("distance",
						machineModel.getDistance()
								+ "");
				params.put("calories",
						machineModel.getCal()
								+ "");// 卡路里
				DecimalFormat df = new DecimalFormat("######0.00");// 格式化小数
				// stime is the run time divided by 60, formatted with two decimals; for example
				// 180 gives "3.00".
				params.put("stime",
						df.format(machineModel.getTime() / 60));

				// The post runs asynchronously, and the callbacks here only write to the log.
				RequestClient
						.getRequestClient()
						.post("appstep/saveOrUpdate.do",
								params,
								new LoadCacheResponseHandler(RunMachineHomeActivity.this,
										new LoadDatahandler() {

											@Override
											public void onSuccess(
													JSONObject response) {
												Log.i("lbs log",
														"上传运动记录  "
																+ response.toString());

												try {
													response.getInt("statusCode");
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onFinish() {

												Log.i("lbs log", "上传完成  ");
											}

											@Override
											public void onFailure(
													String content,
													String errorMessage) {
												Log.i("lbs log", "上传失败");
											}
										}));

			}
			// In standby the stop button is disabled and the start button reads as start. Portrait
			// sets both the image and the text; landscape only swaps the image.
			stopRunBtn.setTextColor(Color.WHITE);
			stopRunBtn.setClickable(false);
			if (pingMuType == Configuration.ORIENTATION_PORTRAIT) {
				startRunBtn
						.setBackgroundResource(R.drawable.home_btn_start);
				startRunBtn.setText(R.string.run_machine_home_start_run_btn);
			} else if (pingMuType == Configuration.ORIENTATION_LANDSCAPE) {
				startRunBtn
						.setBackgroundResource(R.drawable.home_land_start_run_img);
			}
			break;
		case 1:
			stopRunBtn.setTextColor(Color.WHITE);
			stopRunBtn.setClickable(true);
			if (pingMuType == Configuration.ORIENTATION_PORTRAIT) {
				startRunBtn
						.setBackgroundResource(R.drawable.home_btn_start);
				startRunBtn.setText(R.string.run_machine_home_pause_run);
			} else if (pingMuType == Configuration.ORIENTATION_LANDSCAPE) {
				startRunBtn
						.setBackgroundResource(R.drawable.home_land_pause_run_img);
			}

			// This runs on the first running report after a stop. It resets the step and last run time
			// counters, so the next session starts from zero; after a pause the counters are kept.
			if (isStopType) {
				InterpretingDataBle.getInterpretingDataBle().setmStep(0);
				InterpretingDataBle.getInterpretingDataBle().setLastRunTime(0);
			}
			// Marks that a run is in progress, so the next standby report uploads it.
			isUpdate = true;
			isStopType = false;
			break;
		case 2:
			stopRunBtn.setTextColor(Color.WHITE);
			stopRunBtn.setClickable(true);
			if (pingMuType == Configuration.ORIENTATION_PORTRAIT) {
				startRunBtn
						.setBackgroundResource(R.drawable.home_btn_start);
				startRunBtn.setText(R.string.run_machine_home_start_run_btn);
			} else if (pingMuType == Configuration.ORIENTATION_LANDSCAPE) {
				startRunBtn
						.setBackgroundResource(R.drawable.home_land_start_run_img);
			}
			isStopType = false;
			break;
		}

		// Once the target is reached the overshoot shows in red; before that the remainder shows
		// in white. For example, with a target of 1000, 1200 steps show a red 200 and 800 steps a
		// white 200. An unset target of 0 always counts as reached, so the raw step count shows in
		// red.
		if (showResetType == 1) {
			if (targetStepNumber <= machineModel.getStep()) {
				speedHengTv.setText(String.valueOf(machineModel.getStep()
						- targetStepNumber));
				speedHengTv.setTextColor(Color.RED);
				remainingTypeTv
						.setText(getResources()
								.getString(R.string.run_machine_home_get_target));
			} else {
				speedHengTv.setText(String.valueOf(targetStepNumber
						- machineModel.getStep()));
				speedHengTv.setTextColor(Color.WHITE);
				remainingTypeTv
						.setText(getResources().getString(
								R.string.run_machine_home_and_step));
			}

			// The maximum is reset only when the target changed, and then the current count is
			// applied.
			if (mProgressView.getMaxCount() != targetStepNumber) {
				mProgressView.setMaxCount(targetStepNumber);
			}
			mProgressView.setCurrentCount(machineModel.getStep());
		} else if (showResetType == 2) {
			// Time is divided by 60 to match the minute target, then rounded to one decimal
			// through format and parse, so the comparison and the text use the same value. For
			// example 12.44 minutes becomes 12.4, and a 30-minute target then shows 17.6
			// remaining.
			double tempCurrentTime = machineModel.getTime() / 60;

			DecimalFormat df = new DecimalFormat("######0.0");// 格式化小数
			tempCurrentTime = Double.parseDouble(df.format(tempCurrentTime));

			if (targetTimeNumber <= tempCurrentTime) {
				speedHengTv.setText(df.format(tempCurrentTime
						- targetTimeNumber));
				speedHengTv.setTextColor(Color.RED);
				remainingTypeTv
						.setText(getResources()
								.getString(R.string.run_machine_home_get_target));
			} else {
				speedHengTv.setText(df.format(targetTimeNumber
						- tempCurrentTime));
				speedHengTv.setTextColor(Color.WHITE);
				remainingTypeTv
						.setText(getResources().getString(
								R.string.run_machine_home_and_time));
			}

			if (mProgressView.getMaxCount() != targetTimeNumber) {
				mProgressView.setMaxCount(targetTimeNumber);
			}
			// The progress bar takes the unrounded minutes, unlike the text above.
			mProgressView.setCurrentCount(machineModel.getTime() / 60);
		}
	}

	/**
	 * Maps speeds from 0.5 to 6.0, in steps of 0.5, onto twelve ring images; for example 3.0 picks
	 * the sixth. A speed of 0, anything above 6.0 or anything off the half steps shows the base
	 * ring. The exact comparisons hold because halves are exactly representable in binary floating
	 * point.
	 */
	private void showMachineSpeedImg(MachineModel machineModel) {
		if (machineModel.getSpeed() == 0.5) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in1);
		} else if (machineModel.getSpeed() == 1) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in2);
		} else if (machineModel.getSpeed() == 1.5) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in3);
		} else if (machineModel.getSpeed() == 2.0) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in4);
		} else if (machineModel.getSpeed() == 2.5) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in5);
		} else if (machineModel.getSpeed() == 3.0) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in6);
		} else if (machineModel.getSpeed() == 3.5) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in7);
		} else if (machineModel.getSpeed() == 4.0) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in8);
		} else if (machineModel.getSpeed() == 4.5) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in9);
		} else if (machineModel.getSpeed() == 5.0) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in10);
		} else if (machineModel.getSpeed() == 5.5) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in11);
		} else if (machineModel.getSpeed() == 6.0) {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in12);
		} else {
			speedIv.setImageResource(R.drawable.home_land_main_ring_in);
		}
	}

	/**
	 * Fills the readouts: heart rate and distance as reported, calories rounded to a whole number,
	 * and time as whole minutes.
	 */
	private void refreshMsgTextVie(MachineModel machineModel) {
		heartTv.setText(String.valueOf(machineModel.getHeart()));
		distanceTv.setText(String.valueOf(machineModel.getDistance()));
		DecimalFormat df = new DecimalFormat("######0");// 格式化小数
		calTv.setText(df.format(machineModel.getCal()));

		// Whole minutes of the run time; for example 135 gives 2. The 15 left over is padded to
		// two digits, so a remainder of 5 would become "05".
		int zhegnshu = (int) (machineModel.getTime() / 60);
		int yushu = (int) (machineModel.getTime() - zhegnshu * 60);
		String min = "";
		if (yushu / 10 == 0) {
			min = "0" + yushu;
		} else {
			min = String.valueOf(yushu);
		}
		timeTv.setText(zhegnshu + "");
	}

	/**
	 * Keeps the dot row in step with the ViewPager: the selected page's dot is checked and every
	 * other dot unchecked. The scroll callbacks are not needed for this and do nothing.
	 */
	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.view_page_check);

				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.view_page_no_check);
				}

			}

		}

	}

	/**
	 * Back needs two presses within two seconds to leave. The first press shows a toast and
	 * records its time; a second press closes the Bluetooth link, finishes the activity and ends
	 * the process with System.exit. For example, presses 1.5 seconds apart exit, while presses 2.5
	 * seconds apart just show the toast again. Because exitTime starts at 0, the first press
	 * always shows the toast. Other keys go to the base class, while a back key press is always
	 * consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if((System.currentTimeMillis()-exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();       
				exitTime = System.currentTimeMillis();
			}else{
				BluetoothLeClass btClass = BluetoothLeClass.getBleClass();
				btClass.close();
				this.finish();
				System.exit(0);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

}
