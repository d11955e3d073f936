/*
 * Lets the user pick a step goal or a minute goal on a NumberPicker, confirm it in a dialog, and
 * switch each goal on or off. onCreate wires the views in init, and initData then loads the saved
 * goals into targetStepNum, targetTimeNum and the two summary labels. The radio group listener and
 * onResume load the picker with the values for whichever tab is checked. The set button opens the
 * dialog only when that tab's switch is on, and the dialog's sure listener writes the goal to
 * preferences. Switch changes update the shared userModel at once, while onStop copies both flags
 * into the matching database row.
 */
package com.brinevan.runmachine.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.appwidget.SimpleDialog;
import com.brinevan.runmachine.helper.RequestClient;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.provider.SqliteDataProvider;
import com.brinevan.runmachine.source.TargetStepNumberSource;
import com.brinevan.runmachine.util.Log;
import com.brinevan.runmachine.util.PreferencesUtils;

import java.util.List;

/** Activity - 运动目标设置界面
 * @file SportTargetActivity.java 
 */
public class SportTargetActivity extends SlidingBaseActivity implements View.OnClickListener ,RadioGroup.OnCheckedChangeListener{
	
	private Context mContext;
	// 标题栏两个选项
	private RadioGroup targetRG;
	private RadioButton stepRBtn;
	private RadioButton timeRBtn;
	// 部分控件
	private TextView unitTv;
	private NumberPicker numberPicker;
	// 设置按钮
	private Button sureTargetBtn;
	// 目标步数
	private int targetStepNum;
	// 目标时间数
	private int targetTimeNum;
	
	// 弹出框
	private SimpleDialog dialog;
	// 请求客户端
	private RequestClient requestClient;
	// 内容提示标签
	private TextView msgTextView;
	// 当前所登录的用户模型
	private UserModel userModel;
	
	// 开关
	// 步数开关
	private Switch stepsToggleButton;
	// 时间开关
	private Switch timesToggleButton;
	// 目标步数标签
	private TextView stepsTargetTv;
	// 目标时间标签
	private TextView timesTargetTv;
	
	// 数据中心，关闭界面时更新开关状态用
	private SqliteDataProvider mSqliteDataProvider;
	
	/** (non-Javadoc) 
	 * @see com.brinevan.runmachine.activity.SlidingBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setContentView(R.layout.activity_sport_target);
		
		mSqliteDataProvider = new SqliteDataProvider(mContext);
		
		// Every listener below shares this model, and init and initData call it without a null
		// check, so it must be non-null here.
		userModel = UserModelManager.getUserModel();
		
		// init must run before initData, because initData writes to stepsTargetTv and
		// timesTargetTv, which init looks up.
		init();
		
		setTitleBar();
		
		initData();
		
	}
	
	/** 初始化参数 */
	private void initData() {
		
		// Logged-in users get keys prefixed with their id, so each account keeps its own goals;
		// guests share the unprefixed keys.
		if(userModel.getUserId() != null){
			// 已登录，按用户Id取本地步数和时间参数
			targetStepNum = PreferencesUtils.getInt(mContext, userModel.getUserId() + "targetStepNum");
			targetTimeNum = PreferencesUtils.getInt(mContext, userModel.getUserId() + "targetTimeNum");
			
		}else{
			// 获取之前存储的数据
			targetStepNum = PreferencesUtils.getInt(mContext, "targetStepNum");
			targetTimeNum = PreferencesUtils.getInt(mContext, "targetTimeNum");
			
		}
		
		// Both labels show the stored values as they are; the stored time value is already in
		// minutes, not a picker index.
		stepsTargetTv.setText(String.valueOf(targetStepNum));
		timesTargetTv.setText(String.valueOf(targetTimeNum));
	}

	/** 设置标题栏 */
	private void setTitleBar() {
		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.sport_target_title_bar_tv);
		Button titleBtn = (Button) findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.sliding_btn_img);
		// Pressing the left title button finishes this activity.
		titleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// 时间选项卡选中时恢复时间的数据源
		if (timeRBtn.isChecked()) {
			// Reuses the radio group handler for the time setup; the early return keeps the step
			// setup below from overwriting it.
			onCheckedChanged(targetRG, R.id.sport_target_time_rbtn);
			return;
		}
		// 设置背景图
		targetRG.setBackgroundResource(R.drawable.target_rg_left_img);
		// 设置numberPicker的数据源
		numberPicker.setDisplayedValues(TargetStepNumberSource.targetStepStr);
		// NumberPicker needs at least max - min + 1 displayed values, so each source array must
		// hold at least 101 entries for indices 0 to 100.
		numberPicker.setMaxValue(100);
		numberPicker.setMinValue(0);
		// Same mapping as in onCheckedChanged, e.g. 3000 steps gives 3000 / 500 - 1 = index 5;
		// change both places together.
		numberPicker.setValue((targetStepNum/500) - 1);
		unitTv.setText(getResources().getString(R.string.sport_target_step_tv));
	}

	/** 初始化 */
	private void init() {
		
		// 滑动选择按钮
		numberPicker = (NumberPicker) findViewById(R.id.sport_target_np);
		// 禁止子控件获取焦点，防止弹出输入编辑
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// 选择按钮组
		targetRG = (RadioGroup) findViewById(R.id.sport_target_rg);
		// 步数按钮
		stepRBtn = (RadioButton) findViewById(R.id.sport_target_step_rbtn);
		// 时间按钮
		timeRBtn = (RadioButton) findViewById(R.id.sport_target_time_rbtn);
		
		// 标题选项卡的选择
		targetRG.setOnCheckedChangeListener(this);
		
		// 单位标签
		unitTv = (TextView) findViewById(R.id.sport_target_np_tv);
		
		// 设置目标btn
		sureTargetBtn = (Button) findViewById(R.id.sport_target_set_target_btn);
		sureTargetBtn.setOnClickListener(this);
		// 初始化弹出框
		dialog = new SimpleDialog(mContext, 2, null, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Saves whichever goal the checked tab picked, using the field that
						// onClick set just before it showed the dialog.
						if(stepRBtn.isChecked()){
							// 是步数选中 
							
							// 视人而定，游客模式用原来的
							if(userModel != null && userModel.getUserId() != null){
								// 已经登陆，按照用户Id进行存储
								PreferencesUtils.putInt(mContext, userModel.getUserId() + "targetStepNum", targetStepNum);
							}else{
								// 游客模式
								PreferencesUtils.putInt(mContext, "targetStepNum", targetStepNum);
							}
							
							stepsTargetTv.setText(String.valueOf(targetStepNum));
							
						}else{
							
							// 视人而定，游客模式用原来的
							if(userModel != null && userModel.getUserId() != null){
								// 已经登陆，按照用户Id进行存储
								PreferencesUtils.putInt(mContext, userModel.getUserId() + "targetTimeNum", targetTimeNum + 1);
							}else{
								// 游客模式
								PreferencesUtils.putInt(mContext, "targetTimeNum", targetTimeNum + 1);
							}
							
							// Like the saved value above, the label adds 1 to the picker index,
							// e.g. index 29 is saved and shown as 30 minutes.
							timesTargetTv.setText(String.valueOf(targetTimeNum + 1));

						}
						
						dialog.dismiss();
					}
				}, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling saves nothing, though targetStepNum or targetTimeNum still
						// holds the value onClick read from the picker.
						dialog.dismiss();
					}
				});
		// Removes the dialog's title bar; the title text is supplied through setTextViewContent
		// instead.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 请求客户端
		requestClient = RequestClient.getRequestClient();
		
		// 内容提示标签
		msgTextView = (TextView) findViewById(R.id.sport_target_expertor_sugest_tv);
		
		// 运动目标开关--步数
		stepsToggleButton = (Switch) findViewById(R.id.activity_sport_target_steps_toggle_btn);
		// setChecked runs before the listener is attached, so setting this initial state does not
		// call setUserModel.
		if(userModel.isOpenSteps()){
			stepsToggleButton.setChecked(true);
		}else{
			stepsToggleButton.setChecked(false);
		}
		stepsToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Log.i("选中");
					// Each change updates the flag on the shared userModel and hands the model
					// back to UserModelManager; the database row is written only in onStop.
					userModel.setOpenSteps(true);
					UserModelManager.setUserModel(userModel);
				}else{
					Log.i("未选中");
					userModel.setOpenSteps(false);
					UserModelManager.setUserModel(userModel);
				}
				
			}
		});
		
		stepsTargetTv = (TextView) findViewById(R.id.activity_sport_target_steps_tv);
		
		// 运动目标开关--时间
		timesToggleButton = (Switch) findViewById(R.id.activity_sport_target_times_toggle_btn);
		if(userModel.isOpenTimes()){
			timesToggleButton.setChecked(true);
		}else{
			timesToggleButton.setChecked(false);
		}
		timesToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Log.i("选中");
					userModel.setOpenTimes(true);
					UserModelManager.setUserModel(userModel);
				}else{
					Log.i("未选中");
					userModel.setOpenTimes(false);
					UserModelManager.setUserModel(userModel);
				}
				
			}
		});
		
		timesTargetTv = (TextView) findViewById(R.id.activity_sport_target_times_tv);
		
	}

	/** (non-Javadoc) 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sport_target_set_target_btn:
			// 设置目标按钮，需要弹出对话框
			if(stepRBtn.isChecked()){
				// 步数选中时，取的数据
				if(stepsToggleButton.isChecked()){
					// The dialog opens only while the step switch is on; with it off the button
					// does nothing. It is shown first and then filled with text.
					dialog.show();
					
					// The picker index picks the step count from targetStepInt, which must line up
					// entry by entry with targetStepStr shown on the picker.
					targetStepNum = TargetStepNumberSource.targetStepInt[numberPicker.getValue()];
					
					dialog.setTextViewContent(
							getResources().getString(R.string.simple_dialog_title_tishi), 
							getResources().getString(R.string.sport_target_set_target_step_number) + targetStepNum + getResources().getString(R.string.sport_target_step_tv), 
							null, 
							getResources().getString(R.string.simple_dialog_btn_sure), 
							getResources().getString(R.string.simple_dialog_btn_cancel));
					
				}
				
			}else{
				// The time tab follows the same rule, with the time switch gating the dialog.
				if(timesToggleButton.isChecked()){
					dialog.show();
					
					// Keeps the raw index, not minutes; the message below and the saved value both
					// add 1.
					targetTimeNum = numberPicker.getValue();
					
					dialog.setTextViewContent(
							getResources().getString(R.string.simple_dialog_title_tishi), 
							getResources().getString(R.string.sport_target_set_target_time) + (targetTimeNum+1) + getResources().getString(R.string.sport_target_minute_tv), 
							null, 
							getResources().getString(R.string.simple_dialog_btn_sure), 
							getResources().getString(R.string.simple_dialog_btn_cancel));
				}
				
			}
			
			break;

		default:
			break;
		}
	}

	/** (non-Javadoc) 
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.sport_target_step_rbtn:
			// 步数的
			targetRG.setBackgroundResource(R.drawable.target_rg_left_img);
			// 设置numberPicker的数据源
			numberPicker.setDisplayedValues(TargetStepNumberSource.targetStepStr);
			numberPicker.setMaxValue(100);
			numberPicker.setMinValue(0);
			// Both the radio group and onResume come through here, so the picker is refreshed on
			// each tab switch and on each return to the screen.
			numberPicker.setValue((targetStepNum/500) - 1);
			unitTv.setText(getResources().getString(R.string.sport_target_step_tv));
			
			break;
		case R.id.sport_target_time_rbtn:
			// 时间的
			targetRG.setBackgroundResource(R.drawable.target_rg_right_img);
			// 设置numberPicker的数据源
			numberPicker.setDisplayedValues(TargetStepNumberSource.targetTimeStr);
			numberPicker.setMaxValue(100);
			numberPicker.setMinValue(0);
			// Time goals are minutes, so the index is minutes - 1, e.g. 30 minutes selects index
			// 29.
			numberPicker.setValue(targetTimeNum - 1);
			unitTv.setText(getResources().getString(R.string.sport_target_minute_tv));
			
			break;

		default:
			break;
		}
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// 关闭时存储数据
		
		List<UserModel> list = mSqliteDataProvider.searchUserByModel(userModel.getUserId());
		// When the search finds no row, nothing is written and the switch states stay only in
		// userModel.
		if(list != null && list.size() > 0){
			// Only the two switch flags are copied onto the first matching row, so its other
			// columns keep their stored values.
			list.get(0).setOpenSteps(userModel.isOpenSteps());
			list.get(0).setOpenTimes(userModel.isOpenTimes());
			
			// 更新数据库中用户
			mSqliteDataProvider.updateUserByModel(list.get(0));
		}
		
		// Logs only for a non-empty user id.
		if(userModel.getUserId() != null && userModel.getUserId().length() > 0){
			Log.i("onstop() ------------  当前运动目标步数打开情况： " + userModel.isOpenSteps()
					+ " 当前运动目标时间打开情况： " + userModel.isOpenTimes());
		}
		
	}
	
}
