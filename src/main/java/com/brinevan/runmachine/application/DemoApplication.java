/*
 * Starts the map and share SDKs once, when the process starts and before any activity runs.
 */
package com.brinevan.runmachine.application;

import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class DemoApplication extends Application{
	
	private IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        
        SDKInitializer.initialize(this);
        ShareSDK.initSDK(this);
    }
}
