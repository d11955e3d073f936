/*
 * Shows a summary of one run and lets the user share a screenshot of it. The period, steps,
 * distance, kcal and stime come from the starting intent's extras, and the name and head image
 * come from UserModelManager. Each of the four share buttons first saves the window as a PNG on
 * external storage, which sets filepath. It then passes that path to a ShareSDK platform, with
 * this activity registered as the listener for the result. A WeChat API instance is created and
 * registered once in onCreate, after the views are filled.
 */
package com.brinevan.runmachine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.util.ImageUtils;
import com.brinevan.runmachine.util.Log;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ShareActivity extends Activity implements View.OnClickListener,PlatformActionListener {
    private ImageView weixinBtn;
	private ImageView friendBtn;
	private ImageView weiboBtn;
	private ImageView qqBtn;
	private IWXAPI api;
	/**
	 * Holds the path of the last saved screenshot and stays empty until setShareMsg first writes
	 * one; every share case reads it right after that call.
	 */
	private String filepath = "";
	/**
	 * The intent this activity was started with; showMsg reads its extras type, time, steps,
	 * distance, kcal and stime.
	 */
	private Intent it;
	private ImageView headIv;
	private TextView personNameTv;
	private TextView shareTimeTv;
	private TextView shareStepTv;
	private TextView shareMileageTv;
	private TextView shareCalTv;
	private UserModel userModel;
	private TextView shareHighStepTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		setTitleBar();
		// Must be assigned before init, because init ends in showMsg, which reads the extras from
		// it.
		it = super.getIntent();
		init();
		api =	WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Looks up every view and makes this activity the click handler of the four share buttons;
	 * showMsg must run last because it writes into the views found here.
	 */
	private void init() {
		weixinBtn = (ImageView) findViewById(R.id.share_activity_weixin_btn);
		weixinBtn.setOnClickListener(this);
		friendBtn = (ImageView) findViewById(R.id.share_activity_friend_btn);
		friendBtn.setOnClickListener(this);
		weiboBtn = (ImageView) findViewById(R.id.share_activity_weibo_btn);
		weiboBtn.setOnClickListener(this);
		qqBtn = (ImageView) findViewById(R.id.share_activity_qq_btn);
		qqBtn.setOnClickListener(this);
		headIv = (ImageView) findViewById(R.id.share_activity_person_head_img);
		personNameTv = (TextView) findViewById(R.id.share_activity_person_name_tv);
		shareTimeTv = (TextView) findViewById(R.id.share_activity_run_time_tv);
		shareStepTv = (TextView) findViewById(R.id.share_activity_run_step_total_tv);
		shareMileageTv = (TextView) findViewById(R.id.share_activity_about_mileage_tv);
		shareCalTv = (TextView) findViewById(R.id.share_activity_about_cal_tv);
		shareHighStepTv = (TextView) findViewById(R.id.share_activity_about_step_tv);
		
		showMsg();
	}
	
	/**
	 * 显示信息  
	 */
	private void showMsg(){
		// The returned model is used without a null check, so a model must already be loaded
		// before this screen opens.
		userModel = UserModelManager.getUserModel();
		if(userModel.getSelfIcons()!=null){
			String mPhotoPath = userModel.getSelfIcons();
			Log.i("mPhotoPath : "+mPhotoPath);
			// Only icon strings longer than 20 characters are decoded with
			// ImageUtils.byteToDrawable; shorter ones leave the layout's default head image in
			// place.
			if(mPhotoPath!=null&&mPhotoPath.length()>20){
				Drawable d =ImageUtils.byteToDrawable(mPhotoPath);
				headIv.setImageDrawable(d);
			}
		}
		// A null or empty user name falls back to the string resource person_info_ni_cheng.
		if(userModel.getUserName()!=null&&userModel.getUserName().length()>0){
			personNameTv.setText(userModel.getUserName());
		}else{
			personNameTv.setText(getResources().getString(R.string.person_info_ni_cheng));
		}
		
		String typeString;
		// The type extra picks the suffix added after the time extra: "day" adds 日, "week" adds
		// nothing, and any other value, a missing one included, adds 月. For example, time "5" with
		// type "day" shows "5日".
		if("day".equals(it.getStringExtra("type"))){
			typeString = "日";
		}else if("week".equals(it.getStringExtra("type"))){
			typeString = "";
		}else{
			typeString = "月";
		}
		shareTimeTv.setText(it.getStringExtra("time")+typeString);
		shareStepTv.setText(it.getStringExtra("steps"));
		shareMileageTv.setText(it.getStringExtra("distance"));
		shareCalTv.setText(it.getStringExtra("kcal"));
		shareHighStepTv.setText(it.getStringExtra("stime"));
	}
	
	/**
	 * Reuses the shared top bar: it shows the center title and turns the left button into a back
	 * button that finishes this activity.
	 */
	private void setTitleBar() {
		TextView titleTv = ((TextView)findViewById(R.id.top_view_of_haved_center_menu_title_tv));
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.share_title_bar_tv);
		Button titleBtn = (Button) findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.top_view_of_left_back_iv);
		titleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.share_activity_weixin_btn:
		{
			// Must come before setImagePath: it writes the screenshot and sets filepath. Nothing is
			// shared when the screenshot can't be written.
			if (!setShareMsg()) {
				break;
			}
			Platform.ShareParams weixinParams = new  Platform.ShareParams();  
			// WeChat and Moments share the image as SHARE_IMAGE, Weibo sends fixed text plus the
			// image, and QQ sets only the image path.
			weixinParams.setShareType(Platform.SHARE_IMAGE); 
			weixinParams.setImagePath(filepath); 
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME); 
			wechat.setPlatformActionListener(this);  
			wechat.share(weixinParams);
		}
			break;
		case R.id.share_activity_friend_btn:
		{
			if (!setShareMsg()) {
				break;
			}
			Platform.ShareParams friendParams = new  Platform.ShareParams(); 
			friendParams.setShareType(Platform.SHARE_IMAGE);  
			friendParams.setImagePath(filepath); 
			Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME); 
			wechatMoments.setPlatformActionListener(this);  
			wechatMoments.share(friendParams);
		}
			break;
		case R.id.share_activity_weibo_btn:
		{
			if (!setShareMsg()) {
				break;
			}
			Platform.ShareParams weiboParams = new  Platform.ShareParams(); 
			weiboParams.setText("示例跑步机");
			weiboParams.setImagePath(filepath); 
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			// For Weibo, SSO is enabled and authorize is called on the same platform instance just
			// before share.
			weibo.SSOSetting(true);
			weibo.setPlatformActionListener(this);  
			weibo.authorize();
			weibo.share(weiboParams);
		}
			break;
		case R.id.share_activity_qq_btn:
		{
			if (!setShareMsg()) {
				break;
			}
			Platform.ShareParams qqParams = new  Platform.ShareParams();   
			qqParams.setImagePath(filepath); 
			Platform qq = ShareSDK.getPlatform(QQ.NAME); 
			qq.setPlatformActionListener(this);  
			qq.share(qqParams);
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saves the current window to a fixed file name, so each share overwrites the image of the
	 * previous one. Returns false when the file could not be written.
	 */
	private boolean setShareMsg(){
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		// The saved image is the decor view's drawing cache, so it shows the whole window as
		// currently drawn, including the top bar.
		View decorview = getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		bitmap = decorview.getDrawingCache();

		FileOutputStream fos = null;
		try {
			String savePath = getSDCardPath();
			File path = new File(savePath);
			// The name is fixed and sits at the storage root returned by getSDCardPath.
			filepath = savePath+"/test.png";
			File file = new File(filepath);
			// Creates the directory, then the file, only when they are missing; opening the
			// FileOutputStream truncates any old content.
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			if (null != fos) {
				// PNG is lossless, so the quality argument of 90 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	private void showShare() {
        Log.i("---------------- 分享");
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize(); 
        
        // title标题
        oks.setTitle("share");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.runshare.example/");
        // text是分享文本
        oks.setText("  ");
        // imagePath是图片的本地路径
        oks.setImagePath(filepath);//确保SDcard下面存在此张图片
        // url是分享的链接
        oks.setUrl("http://www.runshare.example/");
        // comment是我对这条分享的评论
        oks.setComment("  ");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.runshare.example/");
      
        // 启动分享GUI
        oks.show(this);
    }
	
    /**
    * 获取sd卡路径
    * @return-绝对路径
    */
    private String getSDCardPath(){  
        File sdcardDir =null;   
        //判断sd卡是否存在  
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);                      
        // When storage is not mounted sdcardDir stays null and toString throws; setShareMsg's
        // catch covers this call, so nothing is shared.
        if(sdcardExist){     
            sdcardDir = Environment.getExternalStorageDirectory();   
        }   
        return sdcardDir.toString();   
    }
    
    
    private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * These ShareSDK callbacks serve every platform set up in onClick; each one only logs its own
	 * name and ignores the platform, action and result arguments.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		Log.i("onCancel");
		
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		Log.i("onComplete");
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Log.i("onError");
		
	}
}
