/*
 * Runs the running screen. It starts StepService, and a background thread polls the shared step
 * counter and a running clock; from these the screen shows distance, calories and elapsed time,
 * all derived from steps, while a Baidu map draws the location track. A click on the start button
 * resets and begins a run and a long click on it pauses; the pause button then resumes and the
 * finish button ends the run. Elapsed time is a bank (tempTime) plus the span since startTimer,
 * which the polling thread sums into timer. A receiver shows toasts for the map SDK's key-check
 * and network broadcasts.
 */
package com.brinevan.runmachine.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.brinevan.runmachine.R;
import com.brinevan.runmachine.manager.StepDetector;
import com.brinevan.runmachine.service.StepService;
import com.brinevan.runmachine.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 跑步
 */

@SuppressLint("HandlerLeak")
public class RunActivity extends SlidingBaseActivity implements OnClickListener,OnLongClickListener {
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private SDKReceiver mReceiver;
	
	private Button startBtn;
	private Button pauseBtn;
	private Button finishBtn;
	private Button switchBtn;
	
	/**
	 * oneBtnLlayout is shown while idle or running and twoBtnLlayout while paused; every place
	 * that changes one also sets the other to the opposite visibility.
	 */
	private LinearLayout twoBtnLlayout;
	private LinearLayout oneBtnLlayout;
	private LinearLayout nomalLlayout;
	
	private TextView mileageTv;
	private TextView timeTv;
	private TextView calTv;
	
	private Thread thread;
	
	Intent service;
	
    MapView mMapView;
    BaiduMap mBaiduMap;
    BitmapDescriptor mCurrentMarker;
    LocationClient mLocClient;
    /**
     * Receives the fixes requested in init, about one per second; see onReceiveLocation.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    
    /**
     * The route of the current run: cleared on start, appended on each fix while running, and set
     * to null in onDestroy.
     */
    List<LatLng> points = new ArrayList<LatLng>();
    
    /**
     * isRunState is true from start until finish and gates the start click and the long click;
     * isRunStateAll is also false while paused, and it gates route recording and the back-key
     * result.
     */
    private boolean isRunState;
    private boolean isRunStateAll;
    
    /**
     * 1 means the stats panel is shown and 2 means the map is shown; onClick flips between them.
     */
    private int modelType = 0;
    
    /**
     * timer is the displayed elapsed time in ms, startTimer is the wall time of the last start or
     * resume, and tempTime is the time banked at the last pause. Example: after 60 s of running a
     * pause banks 60000; 5 s after resuming, timer = 60000 + 5000 = 65000.
     */
    private long timer = 0l;
	private long startTimer = 0l;
	private long tempTime = 0l;
	
	/**
	 * distance is in kilometres; both values are recomputed from the step count on every handler
	 * message.
	 */
	private Double distance = 0.0;
	private Double calories = 0.0;
	
	private int total_step = 0;
	
	/**
	 * Kept as a field so it can be hidden during a run and shown again at finish.
	 */
	Button titleBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_run);
		setTitleBar();
		init();
		// These two action strings are the ones SDKReceiver compares against.
		IntentFilter iFilter = new IntentFilter("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}
	
	private void init(){
		startBtn = (Button) this.findViewById(R.id.run_activity_start_run_btn);
		startBtn.setOnClickListener(this);
		startBtn.setOnLongClickListener(this);
		
		pauseBtn = (Button) this.findViewById(R.id.run_activity_pause_run_btn);
		pauseBtn.setOnClickListener(this);
		
		finishBtn = (Button) this.findViewById(R.id.run_activity_finish_run_btn);
		finishBtn.setOnClickListener(this);
		
		switchBtn = (Button) this.findViewById(R.id.run_activity_switch_model_btn);
		switchBtn.setOnClickListener(this);
		
		mileageTv = (TextView) this.findViewById(R.id.run_activity_milleage_tv);
		timeTv = (TextView) this.findViewById(R.id.run_activity_time_tv);
		calTv = (TextView) this.findViewById(R.id.run_activity_cal_tv);
		
		nomalLlayout = (LinearLayout) this.findViewById(R.id.run_activity_llayout);
		oneBtnLlayout = (LinearLayout) this.findViewById(R.id.run_activity_one_btn_layout);
		twoBtnLlayout = (LinearLayout) this.findViewById(R.id.run_activity_two_btn_layout);
		
		mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
		
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms, which sets how often a point is added to the route.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(25.0f);
        mBaiduMap.setMapStatus(msu);
		
        // This polling thread wakes every 300 ms until onDestroy interrupts it. It posts an empty
        // Message only while StepService.flag is set. The handler recomputes everything from
        // StepDetector.CURRENT_SETP and timer, so the message needs no payload.
        if (this.thread == null) {
            this.thread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    int temp = 0 ;

                    while (true) {
                    	
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }

                        // The long click clears this flag and the resume click sets it, so while
                        // paused neither timer nor the display advances.
                        if(StepService.flag){
                            Message msg = new Message();
                            if(temp != StepDetector.CURRENT_SETP){
                                temp = StepDetector.CURRENT_SETP;
                            }
                            if(startTimer != System.currentTimeMillis()){
                            	// timer is written here on the worker thread and read by the
                            	// handler on the main thread.
                            	timer = tempTime + System.currentTimeMillis() - startTimer;
                            }
                            // The handler is created on the main thread, so handleMessage runs
                            // there and may update the TextViews.
                            handler.sendMessage(msg);
                        }
                    }
                }
            };
            thread.start();
        }
        
        // Created once and reused, so stopService at finish targets the same service that
        // startService launched.
        if (service == null) {
			service = new Intent(this, StepService.class);
		}
        
        // Initial state: stats panel visible, map hidden, mode 1, one-button bar, and no run in
        // progress.
        mMapView.setVisibility(View.INVISIBLE);
        nomalLlayout.setVisibility(View.VISIBLE);
        modelType = 1;
        oneBtnLlayout.setVisibility(View.VISIBLE);
        twoBtnLlayout.setVisibility(View.INVISIBLE);
        
        isRunState = false;
        isRunStateAll = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
    	Log.i("lbs log", "ondestory");
        // Interrupting wakes the worker out of sleep, and its catch block returns, which ends the
        // thread.
        thread.interrupt();
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // After this, onReceiveLocation's mMapView null check drops any fix that arrives late.
        mMapView = null;
        points = null;
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
	
	/**
	 * 设置Title bar
	 */
	private void setTitleBar(){
		TextView titleTv = (TextView)this.findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.left_menu_fragment_run);
		
		titleBtn = (Button) this.findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.sliding_btn_img);
		titleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RunActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Mode 1 to 2 slides the stats panel left by its own width and slides the map in from the
		// right over 1000 ms; mode 2 to 1 reverses both. setFillAfter keeps each view at its end
		// position, and the switch button then names the other mode.
		case R.id.run_activity_switch_model_btn:
			switch (modelType) {
			case 1:// 正常模式
				nomalLlayout.setVisibility(View.INVISIBLE);
				mMapView.setVisibility(View.VISIBLE);
				AnimationSet animationSet = new AnimationSet(true);
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				translateAnimation.setDuration(1000);
				translateAnimation.setFillAfter(true);
				animationSet.addAnimation(translateAnimation);
				nomalLlayout.startAnimation(animationSet);
				
				AnimationSet animationSet2 = new AnimationSet(true);
				TranslateAnimation translateAnimation2 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				translateAnimation2.setDuration(1000);
				translateAnimation2.setFillAfter(true);
				animationSet2.addAnimation(translateAnimation2);
				mMapView.startAnimation(animationSet2);
				
				modelType = 2;
				switchBtn.setText(getResources().getString(R.string.run_activity_switch_model_nomal));
				switchBtn.setTextColor(Color.BLACK);
				break;
			case 2:// 手机自带地图模式
				nomalLlayout.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.INVISIBLE);
				AnimationSet animationSet3 = new AnimationSet(true);
				TranslateAnimation translateAnimation3 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				translateAnimation3.setDuration(1000);
				translateAnimation3.setFillAfter(true);
				animationSet3.addAnimation(translateAnimation3);
				nomalLlayout.startAnimation(animationSet3);
				
				AnimationSet animationSet4 = new AnimationSet(true);
				TranslateAnimation translateAnimation4 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				translateAnimation4.setDuration(1000);
				translateAnimation4.setFillAfter(true);
				animationSet4.addAnimation(translateAnimation4);
				mMapView.startAnimation(animationSet4);
				
				modelType = 1;
				switchBtn.setText(getResources().getString(R.string.run_activity_switch_model_baidu_map));
				switchBtn.setTextColor(Color.WHITE);
				break;
			}
			break;
		case R.id.run_activity_start_run_btn:// 单击开始键
			// Start only acts when no run is in progress. It zeroes the step counter, the time
			// bank, distance and calories and clears the last route, so each run begins from 0.
			if (!isRunState) {
				// The step counter is a static on StepDetector that the service and the polling
				// thread share, so resetting it here zeroes the steps shown.
				startService(service);
				
				StepDetector.CURRENT_SETP=0;
    			timer = 0l;
    			tempTime = 0l;
    			
    			distance = 0.0;
    			total_step = 0;
    			
    			calories = 0.0;
    			// 清除上次的轨迹
    			points.clear();
    			mBaiduMap.clear();
    			
				// Set after the resets so the worker's first computation gives timer = 0 + (now −
				// startTimer).
				startTimer = System.currentTimeMillis();
				Log.i("lbs log", "开始跑步 "+isRunState);
				isRunState = true;
				isRunStateAll = true;
				// The title bar's back button is hidden so the screen cannot be closed from it
				// during a run.
				titleBtn.setVisibility(View.INVISIBLE);
				startBtn.setText(getResources().getString(R.string.run_activity_long_click_pause_sport));
			}
			break;
		case R.id.run_activity_pause_run_btn:// 继续
			// A fresh startTimer, with tempTime still holding the time banked at pause, makes the
			// clock continue from where it stopped.
			startTimer = System.currentTimeMillis();
			StepService.flag = true;
			isRunStateAll = true;
			oneBtnLlayout.setVisibility(View.VISIBLE);
			twoBtnLlayout.setVisibility(View.INVISIBLE);
			startBtn.setText(getResources().getString(R.string.run_activity_long_click_pause_sport));
			break;
		case R.id.run_activity_finish_run_btn:// 结束	
			// Banks the final time; the next start resets it to 0.
			tempTime = timer;
			stopService(service);
			handler.removeCallbacks(thread);
			oneBtnLlayout.setVisibility(View.VISIBLE);
			twoBtnLlayout.setVisibility(View.INVISIBLE);
			
			// Clearing both flags lets the start click work again and stops route recording.
			isRunState = false;
			isRunStateAll = false;

			titleBtn.setVisibility(View.VISIBLE);
			startBtn.setText(getResources().getString(R.string.run_activity_start_run_btn));
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// During an active, unpaused run the base handler still runs, but the key is reported as
		// not consumed; otherwise the base result is returned.
		if(isRunStateAll){
			super.onKeyDown(keyCode, event);
			flag = false;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onLongClick(View v) {// 长时间单击
		switch (v.getId()) {
		case R.id.run_activity_start_run_btn:
			// Returning true consumes the long press when no run is active. During a run the
			// method returns false, so a click may follow, and the start click ignores it because
			// isRunState is true.
			if(!isRunState){
				return true;
			}
			isRunStateAll = false;
			Log.i("lbs log", "暂停跑步 "+isRunState);
			StepService.flag = false;
			// Banks the elapsed time as of the worker's last update, which can be up to about 300
			// ms old.
			tempTime = timer;
			oneBtnLlayout.setVisibility(View.INVISIBLE);
			twoBtnLlayout.setVisibility(View.VISIBLE);
			break;
		}
		return false;
	}
	
	// 接收信息，更新距离
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {	
        	// Every value comes from the step count. Calories are steps × 0.025 and distance is
        	// steps × 0.4 m ÷ 1000 in km; for example, 1000 steps show 25.00 and 0.40.
        	countStep();
        	calories = total_step*0.025;
        	distance = total_step*0.4/1000.0;
        	
        	mileageTv.setText(formatDouble(distance));
    		timeTv.setText(getFormatTime(timer));
    		calTv.setText(formatDouble(calories));
        } 
    }; 
    
    /**
	 * 计算距离
	 */
	private void countDistance(){
		if(StepDetector.CURRENT_SETP%2 == 0){
			distance = (StepDetector.CURRENT_SETP/2*3)*0.5*0.01;
		}else{
			distance = ((StepDetector.CURRENT_SETP/2*3)+1)*0.5*0.01;
		}
	}
	
	/**
	 * 计算步数
	 */
	private void countStep(){
		if(StepDetector.CURRENT_SETP%2 == 0){
			total_step = StepDetector.CURRENT_SETP;
		}else{
			total_step =  StepDetector.CURRENT_SETP+1;
		}
		total_step = StepDetector.CURRENT_SETP;
	}
	
	/**
     * 获取格式化时间
     * @return
     */
    private String getFormatTime(long time){
    	// Splits milliseconds into hours, minutes and seconds; for example, 3725000 ms is 3725 s,
    	// giving hour 1, minute 2 and second 5, shown as "01:02:05".
    	long second = time/1000 % 60;
    	long minute = time/1000 % 3600 / 60;
    	long hour = time/1000 / 3600;
		
		// Prefixing "00" and keeping the last two characters pads to two digits; an hour count of
		// 100 or more keeps only its last two digits.
		String secondStr = ("00"+second).substring((("00"+second).length()-2));
		String minuteStr = ("00"+minute).substring((("00"+minute).length()-2));
		String hourStr = ("00"+hour).substring((("00"+hour).length()-2));
		
		return hourStr+":"+minuteStr+":"+secondStr;
    }
    
    /**
     * 格式化double
     * @param doubles
     * @return
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * The pattern always gives two decimals and at least one integer digit, so 0.4 becomes "0.40".
     */
    private String formatDouble(Double doubles){
    	return df.format(doubles);
    }

    /**
	 * 监听函数，有新位置的时候，绘制轨迹并移动地图
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Points are recorded only while running and not paused, and the mMapView check
			// ignores fixes that arrive after onDestroy.
			if (isRunStateAll && location != null && mMapView != null) {
				LatLng p1 = new LatLng(location.getLatitude(), location.getLongitude());
				points.add(p1);
				Log.i("lbs log", "points: "+points.size()+" "+location.getLatitude() + " " + location.getLongitude());
				// A line needs two points. Each fix adds a new polyline over the whole route, and
				// these overlays pile up until mBaiduMap.clear() runs at the next start.
				if ( points.size() > 1) {
					OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
					mBaiduMap.addOverlay(ooPolyline);
				}
				
				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				// Recentres the map on every recorded fix.
				mBaiduMap.animateMapStatus(u);
			}
		}

	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			Log.i("lbs log", "action: " + s);
			// Only the two actions registered in onCreate reach this method; anything else would
			// only be logged.
			if (s.equals("permission check error")) {
				Toast.makeText(RunActivity.this, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置", Toast.LENGTH_LONG).show();
			} else if (s.equals("network error")) {
				Toast.makeText(RunActivity.this, "网络出错", Toast.LENGTH_LONG).show();
			}
		}
	}

}
