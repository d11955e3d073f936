/*
 * Shows one button that starts a WeChat login authorization request through the Tencent SDK.
 * onCreate sets up the title bar and wires the button, and each click builds the API object and
 * the request afresh.
 */
package com.brinevan.runmachine.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.util.PreferencesUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinActivity extends SlidingBaseActivity implements View.OnClickListener{

	private Context mContext;
	private Button weixinBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_weixin);
		
		setTitleBar();
		
		init();
	}
	
	/** 初始化 */
	private void init(){
		weixinBtn = (Button)findViewById(R.id.weixinActivityBtn);
		weixinBtn.setOnClickListener(this);
	}
	
	/**
	 * 设置title布局
	 */
	private void setTitleBar(){
		TextView titleTv = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.left_menu_fragment_weixin_input);
		Button titleBtn = (Button) findViewById(R.id.top_view_of_haved_left_menu_back_btn);
		titleBtn.setBackgroundResource(R.drawable.sliding_btn_img);
		titleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		 
		// The true argument enables the SDK's signature check.
		final IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
	  
	    final SendAuth.Req req = new SendAuth.Req();
	    // snsapi_userinfo requests the user-profile scope; the state string is returned with the
	    // response so it can be matched to this request.
	    req.scope = "snsapi_userinfo";
	    req.state = "wechat_sdk_demo_test";
	    api.sendReq(req);  
        // The preference flag is written right after sendReq, whatever sendReq returns and before
        // any response from WeChat arrives.
        PreferencesUtils.putString(mContext, "weixin", "jieru"); 
	}
	
}
