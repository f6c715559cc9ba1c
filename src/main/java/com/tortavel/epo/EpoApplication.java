/*
 * Sets up process-wide state at app start and keeps the logged-in user's details in step with
 * stored preferences. onCreate resolves a device id, starts the push service with a token built
 * from it, loads the encoded user fields from default SharedPreferences into UserInfo and then
 * starts an automatic login when an account and password are stored. The setters encode each
 * value, commit it and update the matching UserInfo field only when the commit succeeds;
 * onTerminate closes the database helper and clears login state. mApplication and mCacheData give
 * static access to the instance and to an in-memory cache.
 */
package com.tortavel.epo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.sharesdk.framework.ShareSDK;

import com.tortavel.epo.DataBase.SQLiteOpenHelper;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.service.PushBinderUtils;
import com.tortavel.epo.service.YateInterfaceService;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.LoginTask;
import com.tortavel.epo.ui.Activity_MainMenu;
import com.tortavel.epo.until.Const;
import com.tortavel.epo.until.DensityUtil;
import com.tortavel.epo.until.EncodeDecode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 重写Application，增加登录参数保存设置
 * 
 * 
 */
public class EpoApplication extends Application {

    private SharedPreferences mSharedPreferences;

    private SharedPreferences.Editor mEditor;

    // 未读取消息通知
    public static boolean msgCountFlag = false;

    public static int unReadCount = 0;

    /**
     * Static and created only in onCreate, so putCacheData or getCacheData before onCreate throws
     * a NullPointerException; entries are kept only in memory.
     */
    private static Map<String, Object> mCacheData;

    public void putCacheData(String key, Object data) {
        if (mCacheData.containsKey(key)) {
            mCacheData.remove(key);
        }
        mCacheData.put(key, data);
    }

    public Object getCacheData(String key) {
        return mCacheData.get(key);
    }

    /**
     * Set in the constructor, before onCreate runs, so static callers can reach the instance as
     * soon as it exists, though fields set up in onCreate are not ready yet.
     */
    public static EpoApplication mApplication;

    /**
     * The push token is PUSH_DEVICE_ plus Const.DEVICE_IMEI, so the id must be resolved before
     * this call, as onCreate does; the activity class is passed as a Serializable extra under
     * activity.
     */
    public static void startMsgService(Context ctx) {
        Intent intentPush = new Intent("cn.hiluo.FOREGROUND");
        intentPush.setClass(ctx, YateInterfaceService.class);
        intentPush.putExtra("activity", Activity_MainMenu.class);
        ctx.startService(intentPush);
        PushBinderUtils.setServiceToken(ctx, "PUSH_DEVICE_" + Const.DEVICE_IMEI);
        PushBinderUtils.setServicePushEnable(ctx, true);
    }
    
    public EpoApplication() {
        mApplication = EpoApplication.this;
    }

    @Override
    @SuppressLint({ "DefaultLocale", "CommitPrefEdits" })
    public void onCreate() {
	
        super.onCreate();
        /* 动态生成主界面顶部图片缓存图片路径 */
        Const.MAIN_TOP_IMAGE_PATH =
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Android/data/" + this.getPackageName() + "/cache/MainTopImg/";
        
        // 创建.nomedia文件
        File noMediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + this.getPackageName() + "/.nomedia");
        if(!noMediaFile.exists()){
            try {
                noMediaFile.mkdirs();
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        mCacheData = new HashMap<String, Object>();

        // Resolved once per process: the telephony device id is tried first, then the secure
        // ANDROID_ID; the result is upper-cased, and if both are null DEVICE_IMEI stays null.
        if (Const.DEVICE_IMEI == null) {
            String deviceId =
                    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (deviceId != null) {
                Const.DEVICE_IMEI = deviceId.toUpperCase();
            }
        }
        
        startMsgService(this);
        
        DensityUtil.mScale = this.getResources().getDisplayMetrics().density;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is created here and shared by every setter and by getEditor, so changes put
        // through getEditor share its pending edits.
        mEditor = mSharedPreferences.edit();

        /* 获取登陆状态 */
        UserInfo.mLoginState = 0;

        /* 获取登陆用户名 */
        UserInfo.mUserName =
                EncodeDecode.decode(mSharedPreferences.getString("username", null));

        /* 获取登陆用户密码 */
        UserInfo.mPassword =
                EncodeDecode.decode(mSharedPreferences.getString("password", null));

        /* 获取登陆用户手机号码 */
        UserInfo.mPhoneNumber =
                EncodeDecode.decode(mSharedPreferences.getString("phonenumber", null));

        /* 获取登陆用户邮箱 */
        UserInfo.mEmail = EncodeDecode.decode(mSharedPreferences.getString("email", null));

        /* 获取登陆用户登陆账号 */
        UserInfo.mLoginAccount =
                EncodeDecode.decode(mSharedPreferences.getString("loginaccount", null));

        /* 获取登陆用户账号编码 */
        UserInfo.code = EncodeDecode.decode(mSharedPreferences.getString("accountcode", null));

        // The session id is not stored in preferences, so each process start drops the previous
        // session until a login sets a new one.
        UserInfo.mSessionId = "";

        // 自动登录处理
        autoLogin();

        ShareSDK.initSDK(this);
    }

    private void autoLogin() { 
        // Calls length() on the decoded account and password, so both must be non-null here.
        // mIsAutoLogin is set before the task starts, so later calls skip auto-login until
        // onTerminate clears the flag.
        if (UserInfo.mLoginAccount.length() != 0 && UserInfo.mPassword.length() != 0
                && !UserInfo.mIsAutoLogin) {
            UserInfo.mIsAutoLogin = true;
            new LoginTask(this, new BaseAsyncTask.AsyncTaskManagerListener() {

                @Override
                public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
                    if (result != null && result.objectData != null) {
                        // LOGIN_05 is a silent login without a user id and gives state 2; LOGIN_00
                        // or LOGIN_04 gives state 1. Any other code, a null result or null
                        // objectData leaves the state at the 0 set in onCreate.
                        if (ResponseVo.LOGIN_05.getCode().equals(result.objectData.getCode())) {
                            // 自动登陆并设置为静默登录，无UserID
                            setLoginState(2);
                            setSessionId((String) result.objectData.getData().get("sessionId"));
                        } else if (ResponseVo.LOGIN_00.getCode().equals(result.objectData.getCode())
                                || ResponseVo.LOGIN_04.getCode()
                                        .equals(result.objectData.getCode())) {
                            setLoginState(1);
                            // mobileIsCheck and emailIsCheck arrive as strings: 1 gives true and
                            // any other integer false; a missing or non-numeric value throws
                            // NumberFormatException inside the callback.
                            UserInfo.mIsNumberCheck =
                                    Integer.valueOf((String) result.objectData.getData().get("mobileIsCheck"))
                                            .intValue() == 1 ? true : false;
                            UserInfo.mIsEmailCheck =
                                    Integer.valueOf((String) result.objectData.getData().get("emailIsCheck"))
                                            .intValue() == 1 ? true : false;
                            setSessionId((String) result.objectData.getData().get("sessionId"));
                        }
                    }
                }

                @Override
                public void onLoadCanceled(Context context) {
                }

            }).execute(UserInfo.mLoginAccount, UserInfo.mPassword);
        }
    }

    /* 判断当前用户是否登陆成功 */
    public boolean isUserLogin() {

        // Any non-zero state counts, so the silent login state 2 also reports true.
        return UserInfo.mLoginState != 0 ? true : false;
    }

    /* 设置当前用户登录状态 */
    public void setLoginState(int loginstate) {

        UserInfo.mLoginState = loginstate;
    }

    /* 设置登陆用户名 */
    public void setUserName(String username) {

        // Null is ignored. commit writes synchronously and returns whether it succeeded, and
        // UserInfo is updated only on success, so a failed write keeps the old in-memory value;
        // the account, password, e-mail, phone number and account code setters follow the same
        // pattern.
        if (username != null) {

            // 设置登录用户名
            String encode_username = EncodeDecode.encode(username);

            // 提交登陆用户名
            if (mEditor.putString("username", encode_username).commit())
					
                UserInfo.mUserName = username;
        }
    }

    /* 设置登陆账号 */
    public void setLoginAccount(String account) {

        if (account != null) {

            // 设置登陆账号
            String encode_account = EncodeDecode.encode(account);

            // 提交登陆账号
            if (mEditor.putString("loginaccount", encode_account).commit())

                UserInfo.mLoginAccount = account;
        }
    }

    /* 设置登陆用户密码 */
    public void setPassword(String password) {

        if (password != null) {
            String encode_password = EncodeDecode.encode(password);
            if (mEditor.putString("password", encode_password).commit()) {
                UserInfo.mPassword = password;
            }
        }
    }

    /* 设置登陆用户邮件 */
    public void setEmail(String email, boolean validate) {
    	
        if (email != null) {
            String encode_email = EncodeDecode.encode(email);
            // The check flag is set before the commit and stays set even when the commit fails,
            // unlike the e-mail itself.
            UserInfo.mIsEmailCheck = validate;
            if (mEditor.putString("email", encode_email).commit()) {
                UserInfo.mEmail = email;
            }
        }
    }

    /* 设置登陆用户手机号码 */
    public void setPhoneNumber(String phonenumber, boolean validate) {

        if (phonenumber != null) {
        	// As in setEmail, the check flag changes whatever the commit returns.
        	UserInfo.mIsNumberCheck = validate;
        	
            /* 设置手机号码 */
            String encode_phonenumber = EncodeDecode.encode(phonenumber);
            if(mEditor.putString("phonenumber", encode_phonenumber).commit()) {
            	
            	UserInfo.mPhoneNumber = phonenumber;
            }
        }
    }

    /* 设置当前用户账号编码 */
    public void setAccountCode(String code) {
    	
        if(code != null ) {
        	
        	/* 设置用户账号编码 */
            String encode_code = EncodeDecode.encode(code);
            if(mEditor.putString("accountcode", encode_code).commit()) {
                	
                UserInfo.code = code;
            }
        }
    }

    
    /* 设置用户会话编码 */
    public void setSessionId(String sessionid) {
    	
    	// Kept only in UserInfo, not in preferences.
    	UserInfo.mSessionId = sessionid;
    }
    
    @Override
    /* 重写终结函数，关闭SQLite函数 */
    public void onTerminate() {
        // 关闭数据库连接
        SQLiteOpenHelper.closeHelper();
        // 退出清楚用户缓存信息
        UserInfo.mLoginState = 0;
        // Clearing mIsAutoLogin lets the guard in autoLogin pass again.
        UserInfo.mIsAutoLogin = false;

        super.onTerminate();
    }

    /* 获取保存的SharedPreferences */
    public SharedPreferences getSharedPreferences() {

        return mSharedPreferences;
    }

    /* 获取编辑器函数 */
    public SharedPreferences.Editor getEditor() {

        return mEditor;
    }
}
