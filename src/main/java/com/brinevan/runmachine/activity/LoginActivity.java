/*
 * Runs the login screen: phone-and-password login, QQ and Sina Weibo login through ShareSDK,
 * WeChat authorization through the WeChat SDK, and a trial mode without an account. onCreate first
 * looks up a cached "Local_Id" in the local SQLite store and, on a match, skips the screen and
 * opens device binding. Password login posts to appuser/applogin.do. ShareSDK callbacks are passed
 * to the UI thread through UIHandler into handleMessage, which posts the third-party identity to
 * appuser/register.do. Both success paths merge the server's user with the local row, keeping the
 * local OpenSteps/OpenTimes flags, then save "Local_Id" and "isThirdLogin" and open
 * BangDingDeviceActivity.
 */
package com.brinevan.runmachine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.appwidget.SimpleDialog;
import com.brinevan.runmachine.helper.LoadCacheResponseHandler;
import com.brinevan.runmachine.helper.LoadDatahandler;
import com.brinevan.runmachine.helper.RequestClient;
import com.brinevan.runmachine.manager.UserModelManager;
import com.brinevan.runmachine.model.UserModel;
import com.brinevan.runmachine.provider.SqliteDataProvider;
import com.brinevan.runmachine.util.IsMobileUtils;
import com.brinevan.runmachine.util.Log;
import com.brinevan.runmachine.util.PreferencesUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//login
public class LoginActivity extends Activity implements View.OnClickListener, PlatformActionListener, Handler.Callback {
    
    //login module
    private EditText telEdt, passwordEdt;
    private TextView registerTv, findpassTv, tryTv;
    private Button loginBtn;
    //third login module
    private ImageView weixinBtn, qqBtn, weiboBtn;
    
    
    /**
     * Trimmed phone and password text, captured by login() before validation and sending.
     */
    private String telStr, passStr;

    // 正在登陆对话框
    private ProgressDialog proDialog;
    private Context mContext;
    private Activity mActivity;
    /**
     * Single reusable message dialog for validation, server and network errors; its text is
     * replaced by setTextViewContent on each use.
     */
    private SimpleDialog dialog;
    private RequestClient requestClient;
    /**
     * Local SQLite store of users, used to find a cached account and to merge server data into the
     * local row.
     */
    private SqliteDataProvider mSqliteDataProvider;
    /**
     * The current user, first taken from UserModelManager and replaced by the parsed server
     * response after a successful login.
     */
    private UserModel userModel;

    /**
     * 微信登录
     */
    private IWXAPI api;
    /**
     * Set as the message's what value, but handleMessage dispatches only on arg1: 1 complete, 2
     * error, 3 cancel.
     */
    private static final int MSG_ACTION_CCALLBACK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // mContext must be set before initData, which builds the SQLite provider from it.
        mContext = this;
        ShareSDK.initSDK(LoginActivity.this);
        

        // Must run before the cached-account lookup below, which uses mSqliteDataProvider.
        initData();
        // 读取本地缓存账号
        String  localID =  PreferencesUtils.getString(mContext, "Local_Id");
        // A null id means no account was saved, and the full login screen is shown.
        if (localID != null) 
        {
      
            // Only the first matching row is used as the current user.
            List<UserModel> mList = mSqliteDataProvider.searchUserByModel(localID);
            if(mList != null && mList.size() > 0)
            {
                //本地缓存有该用户
                // 跳转到设备绑定界面
                UserModelManager.setUserModel(mList.get(0));
                Intent in = new Intent(LoginActivity.this, BangDingDeviceActivity.class);
                startActivity(in);
                finish();
                // Returning here skips setContentView and init, so none of this screen's views or
                // dialogs are created in this case.
                return;
                
            }
        }
        setContentView(R.layout.activity_login);
        
        setTitleBar();
        
        init();
        
        // Reached only when no cached user matched. When the stored id equals the literal "exits",
        // the phone field is prefilled from the current user model.
        if ("exits".equals(localID)) 
        {
            if (userModel != null && userModel.getPhone() != null) 
            {
                telEdt.setText(userModel.getPhone());
            }
        }
        
        //微信第三方登录
        api = WXAPIFactory.createWXAPI(LoginActivity.this, "WECHAT_APP_ID", true);
        
        
    }

    private void initData()
    {
        mSqliteDataProvider = new SqliteDataProvider(mContext);
        userModel = UserModelManager.getUserModel();
    }

    /**
     * 初始化界面
     */
    private void init()
    {

        telEdt = (EditText) findViewById(R.id.login_activity_tel_phone_edt);
        passwordEdt = (EditText) findViewById(R.id.login_activity_password_edt);

        registerTv = (TextView) findViewById(R.id.login_activity_register_account_tv);
        registerTv.setOnClickListener(this);
        findpassTv = (TextView) findViewById(R.id.login_activity_forget_password_tv);
        findpassTv.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.login_activity_login_btn);
        loginBtn.setOnClickListener(this);
        tryTv = (TextView) findViewById(R.id.login_activity_no_account_try_tv);
        tryTv.setOnClickListener(this);
        //第三方登录
        weixinBtn = (ImageView)findViewById(R.id.login_activity_weixin_btn);
        weixinBtn.setOnClickListener(this);
        qqBtn = (ImageView)findViewById(R.id.login_activity_qq_btn);
        qqBtn.setOnClickListener(this);
        weiboBtn = (ImageView)findViewById(R.id.login_activity_weibo_btn);
        weiboBtn.setOnClickListener(this);
        // Builds a one-button dialog whose button just dismisses it, with no other listeners.
        dialog = new SimpleDialog(mContext,1,new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        },null,null);
        // The no-title window feature has to be requested before the dialog is first shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestClient = RequestClient.getRequestClient();
    }
    
    private void setTitleBar()
    {
        TextView tvTitleBar = (TextView) findViewById(R.id.top_view_of_haved_center_menu_title_tv);
        tvTitleBar.setVisibility(View.VISIBLE);
        tvTitleBar.setText(R.string.home_title_bar_tv);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view's id. Register and forgot-password open their own screens
        // on top, and the other cases start a login path.
        switch (v.getId())
        {
            case R.id.login_activity_register_account_tv:
               
                Intent registerIntent = new Intent(LoginActivity.this, RegisteredActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.login_activity_forget_password_tv:
             
                Intent findPassIntent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(findPassIntent);
                break;
            case R.id.login_activity_login_btn:
                login();
                break;
            case R.id.login_activity_no_account_try_tv:
                //试用
                userModel.setUserId(null);
                // Trial mode: the user id is cleared and both features are switched on for the
                // shared user model.
                userModel.setOpenSteps(true); 
                userModel.setOpenTimes(true);
                UserModelManager.setUserModel(userModel);
                // 保存登录状态
                PreferencesUtils.putString(mContext, "Id", null);
                // Trial mode saves default targets of 30 for time and 6000 for steps, then goes
                // straight to the home screen, skipping device binding.
                PreferencesUtils.putInt(mContext, "targetTimeNum", 30);
                PreferencesUtils.putInt(mContext, "targetStepNum", 6000);
                Intent tryHomeIntent = new Intent(LoginActivity.this, RunMachineHomeActivity.class);
                startActivity(tryHomeIntent);
                finish();
                
                break;
            case R.id.login_activity_weixin_btn:
                //微信
              sendAuthRequest();
                break;
            case R.id.login_activity_qq_btn:
                // Setting this activity as listener before authorize() makes the ShareSDK result
                // arrive in onComplete, onError or onCancel.
                Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
                qq.setPlatformActionListener(this); // 设置回调
                qq.authorize();
                break;
            case R.id.login_activity_weibo_btn:
                //新浪微博
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.SSOSetting(false);  //设置false表示使用SSO授权方式  
                weibo.setPlatformActionListener(this); // 设置回调
                weibo.authorize();
                break;
            default:
                break;
        }
    }

    
    // 向微信请求授权
    public void sendAuthRequest()
    {
        SendAuth.Req req = new SendAuth.Req();
        // Asks WeChat for user-info scope; the state string is sent with the request as given.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
        // The "weixin" preference is set to "login" after the request is sent, marking a pending
        // WeChat login for whatever code reads that key.
        PreferencesUtils.putString(mContext, "weixin", "login");
    }

    @Override
    public void onCancel(Platform platform, int action)
    {
        // 取消回调
        Log.i("取消回调");
        // arg1 = 3 marks a cancel. Posting through UIHandler with this activity as callback makes
        // handleMessage run on the UI thread.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, LoginActivity.this);
        
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res)
    {
        //完成回调
        Log.i("完成回调");
        
        Message msg = new Message();
        // arg1 = 1 marks success, and the Platform travels in obj so handleMessage can read its
        // stored user name and id.
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, LoginActivity.this);
        System.out.println(res);
        
    }

    @Override
    public void onError(Platform platform, int action, Throwable t)
    {
        //错误回调
        t.printStackTrace();
        Log.i("错误回调");
        
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.arg2 = action;
        // Here obj is the Throwable, not the Platform; case 2 in handleMessage does not read obj.
        msg.obj = t;
        UIHandler.sendMessage(msg, LoginActivity.this);
        
        ShareSDK.logDemoEvent(4, platform);
        
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Branches on the result code set in the callbacks: 1 complete, 2 error, 3 cancel.
        switch (msg.arg1)
        {
            case 1:
            {
                // 成功
                Platform platform = (Platform) msg.obj;
               String name = platform.getDb().getUserName();
               // A missing or empty user name is replaced by a fixed default label before it is
               // sent to the server.
               if (name == null || name.length() == 0) 
               {
                   name = "腾讯QQ用户";
               }
               String userId = platform.getDb().getUserId();
               // A platform that matches none of the three names leaves the source as an empty
               // string.
               String sourceStr = "";
                if(platform.getName().equals(SinaWeibo.NAME))
                {
                    sourceStr = "weibo";
                }else if( platform.getName().equals(Wechat.NAME))
                {
                    sourceStr = "weixin";
                }else if (platform.getName().equals(QQ.NAME)) 
                {
                    sourceStr = "qq";
                }
                               
               // A final copy is needed because sourceStr is reassigned above and the anonymous
               // handler below captures the value.
               final String sourceString = sourceStr;
               RequestParams params =  new RequestParams();
               params.put("userName", name);
               params.put("registSource", sourceStr);
               params.put("sourceId", userId);
               // Registers or finds the third-party account on the server, keyed by source and the
               // platform's user id.
               RequestClient.getRequestClient().post("appuser/register.do", params, new LoadCacheResponseHandler(this,
                    new LoadDatahandler()
                    {
                        @Override
                        public void onSuccess(JSONObject response)
                        {
                            try
                            {
                                // statusCode 1 means success; any other code shows the server's
                                // message text in the dialog.
                                if (response.getInt("statusCode") == 1)
                                {

                                    Object data = response.get("data");
                                    // When data is null, nothing is saved and the screen stays
                                    // open.
                                    if (data != null)
                                    {
                                        Gson gson = new Gson();
                                        userModel = gson.fromJson(data.toString(), UserModel.class);
                                        UserModelManager.setUserModel(userModel);
                                        // 保存登录状态                                        
                                        PreferencesUtils.putString(mContext, "Local_Id", userModel.getUserId());
                                        
                                        // Merge: if a local row exists, the fresh model keeps the
                                        // row's OpenSteps/OpenTimes flags and the row is
                                        // overwritten with the server fields. Otherwise a new row
                                        // is created with both flags on.
                                        List<UserModel> list =
                                                mSqliteDataProvider.searchUserByModel(userModel.getUserId());
                                        if (list != null && list.size() > 0)
                                        {
                                            userModel.setOpenSteps(list.get(0).isOpenSteps());
                                            userModel.setOpenTimes(list.get(0).isOpenTimes());
                                            list.get(0).setPhone(userModel.getPhone());
                                            list.get(0).setPassword(userModel.getPassword());
                                            list.get(0).setUserName(userModel.getUserName());
                                            list.get(0).setUserId(userModel.getUserId());
                                            list.get(0).setToken(userModel.getToken());
                                            list.get(0).setWeight(userModel.getWeight());
                                            list.get(0).setHeight(userModel.getHeight());
                                            list.get(0).setEmail(userModel.getEmail());
                                            list.get(0).setAddress(userModel.getAddress());
                                            list.get(0).setSex(userModel.getSex());
                                            list.get(0).setAge(userModel.getAge());
                                            list.get(0).setTargetStepNum(userModel.getTargetStepNum());
                                            list.get(0).setTargetTimeNum(userModel.getTargetTimeNum());
                                            list.get(0).setSelfIcons(userModel.getSelfIcons());
                                            mSqliteDataProvider.updateUserByModel(list.get(0));
                                        }else
                                        {
                                            userModel.setOpenSteps(true);
                                            userModel.setOpenTimes(true);
                                            mSqliteDataProvider.createUserByModel(userModel);
                                        }
                                        
                                        // Saves the login source ("weibo", "weixin", "qq" or "")
                                        // in "isThirdLogin"; password login saves "0" instead.
                                        PreferencesUtils.putString(mContext, "isThirdLogin", sourceString);
                                        // 跳转到设备绑定界面
                                        Intent homeIntent = new Intent(LoginActivity.this, BangDingDeviceActivity.class);
                                        startActivity(homeIntent);
                                        finish();
                                    }
                                } else 
                                {
                                    dialog.show();
                                    dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), response.getString("message"), getResources().getString(R.string.simple_dialog_btn_sure), null, null);
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            
                        }
                        @Override
                        public void onFinish()
                        {
                            
                        }
                        @Override
                        public void onFailure(String error, String message)
                        {
                            // Transport failures show the generic network-error text; the error
                            // and message arguments are not shown.
                            dialog.show();
                            dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), getResources().getString(R.string.simple_dialog_network_is_error), getResources().getString(R.string.simple_dialog_btn_sure), null, null);
                            
                        }
                    }));
            }
                break;
            case 2:
            {
                
                // 失败
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
            }
                break;
            case 3:
            {
                // 取消
                Toast.makeText(this, "登录取消", Toast.LENGTH_SHORT).show();
            }
                break;
            default:
            {
                Toast.makeText(this, "登录出错！", Toast.LENGTH_LONG);
            }
                break;
        }

        // Returning false reports the message as not consumed by this callback.
        return false;
    }


    /**
     * 登录
     */
    public void login()
    {
        // Input is trimmed, so a field holding only spaces counts as empty in the checks below.
        telStr = telEdt.getText().toString().trim();
        passStr = passwordEdt.getText().toString().trim();
        // Checks run in a fixed order: empty phone, bad phone format, then empty password. The
        // first failure shows the dialog and returns before any request is sent.
        if (telStr.length() <= 0)
        {
            dialog.show();
            dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), getResources().getString(R.string.login_activity_input_tel_is_null), getResources().getString(R.string.simple_dialog_btn_sure), null, null);
            return;
        } else if (!IsMobileUtils.isMobileNO(telStr))
        {
            dialog.show();
            dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), getResources().getString(R.string.login_activity_input_tel_is_error), getResources().getString(R.string.simple_dialog_btn_cancel), null, null);
            return;
        } else if (passStr.length() <= 0)
        {
            dialog.show();
            dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), getResources().getString(R.string.login_activity_input_pass_is_null), getResources().getString(R.string.simple_dialog_btn_sure), null, null);
            return;
        }
        // 正在登陆对话框
        proDialog =
                ProgressDialog.show(this, getResources().getString(R.string.simple_dialog_title_tishi),
                        getResources().getString(R.string.login_activity_logining));
        proDialog.show();
        // 请求服务器登陆
        RequestParams params = new RequestParams();
        // The server expects the keys "password" and "mobile".
        params.put("password",passStr);
        params.put("mobile",telStr);
        // Posts the credentials; the handler below turns each response code into a dialog or a
        // completed login.
        RequestClient.getRequestClient().post("appuser/applogin.do", params, new LoadCacheResponseHandler(this,new LoadDatahandler()
            {
                @Override
                public void onSuccess(JSONObject response)
                {
                    // The progress dialog is dismissed in onSuccess, onFinish and onFailure, so it
                    // closes whichever of them runs; the null check guards each call.
                    if (proDialog != null) 
                    {
                        proDialog.dismiss();
                    }
                    try
                    {
    
                        // Known codes, per the inline notes: 1001 empty parameter, 1002 wrong
                        // password, 3001 account not found, 1 success. Any other code shows the
                        // raw response JSON.
                        if (response.getInt("statusCode") == 1001) // 空参数
                        {
                            dialog.show();
                            dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), getResources().getString(R.string.register_activity_input_is_null), getResources().getString(R.string.simple_dialog_btn_sure), null, null);
                        } else if (response.getInt("statusCode") == 1002) // 密码错误
                        {
                            dialog.show();
                            dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), 
                                    getResources().getString(R.string.login_activity_input_pass_is_error), 
                                    getResources().getString(R.string.simple_dialog_btn_sure), 
                                    null, null);
                               
                        } else if (response.getInt("statusCode") == 3001) // 账号不存在
                        {
                            dialog.show();
                            dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), 
                                    getResources().getString(R.string.login_activity_input_tel_is_not_exit), 
                                    getResources().getString(R.string.simple_dialog_btn_sure), null, null);    
                        } else if (response.getInt("statusCode") == 1)
                        {
    
                            Object data = response.get("data");
                            if (data != null)
                            {
                                Gson gson = new Gson();
                                // The server's data object is parsed with Gson into a fresh
                                // UserModel, replacing the current field.
                                userModel = gson.fromJson(data.toString(), UserModel.class);
                                // 保存登录状态                                 
                                PreferencesUtils.putString(mContext, "Local_Id", userModel.getUserId());
                                
                                
                                
                                // Same merge as the third-party path: an existing local row keeps
                                // its feature flags and takes the server fields; a new user gets
                                // both flags on.
                                List<UserModel> list = mSqliteDataProvider.searchUserByModel(userModel.getUserId());
                                if (list != null && list.size() > 0)
                                {
                                    userModel.setOpenSteps(list.get(0).isOpenSteps());
                                    userModel.setOpenTimes(list.get(0).isOpenTimes());
                                    list.get(0).setPhone(userModel.getPhone());
                                    list.get(0).setPassword(userModel.getPassword());
                                    list.get(0).setUserName(userModel.getUserName());
                                    list.get(0).setUserId(userModel.getUserId());
                                    list.get(0).setToken(userModel.getToken());
                                    list.get(0).setWeight(userModel.getWeight());
                                    list.get(0).setHeight(userModel.getHeight());
                                    list.get(0).setEmail(userModel.getEmail());
                                    list.get(0).setAddress(userModel.getAddress());
                                    list.get(0).setSex(userModel.getSex());
                                    list.get(0).setAge(userModel.getAge());
                                    list.get(0).setTargetStepNum(userModel.getTargetStepNum());
                                    list.get(0).setTargetTimeNum(userModel.getTargetTimeNum());
                                    list.get(0).setSelfIcons(userModel.getSelfIcons());
                                    mSqliteDataProvider.updateUserByModel(list.get(0));
                                }else
                                {
                                    userModel.setOpenSteps(true);
                                    userModel.setOpenTimes(true);
                                    mSqliteDataProvider.createUserByModel(userModel);
                                }
                                // Published after the merge, so the shared current user carries
                                // the locally kept flags.
                                UserModelManager.setUserModel(userModel);
                                // "0" marks a phone-and-password login in "isThirdLogin".
                                PreferencesUtils.putString(mContext, "isThirdLogin", "0");
                                // 跳转到设备绑定界面
                                Intent homeIntent = new Intent(LoginActivity.this, BangDingDeviceActivity.class);
                                startActivity(homeIntent);
                                finish();
                            }
                        }else 
                        {
                            dialog.show();
                            dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), response.toString(), getResources().getString(R.string.simple_dialog_btn_sure), null, null);
        
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
    
                }

                @Override
                public void onFinish()
                {
                    if (proDialog != null) 
                    {
                        proDialog.dismiss();
                    }
                    
                }
                @Override
                public void onFailure(String error, String message)
                {
                    if (proDialog != null) 
                    {
                        proDialog.dismiss();
                    }
                    dialog.show();
                    dialog.setTextViewContent(getResources().getString(R.string.simple_dialog_title_tishi), getResources().getString(R.string.simple_dialog_network_is_error), getResources().getString(R.string.simple_dialog_btn_sure), null, null);
                }
            }));
    }
}
