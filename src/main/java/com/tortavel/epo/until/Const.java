/*
 * Holds app-wide constants: network timeout limits, server and message-service endpoints, response
 * content types and password length bounds. It also provides two dp/px conversions that scale by
 * the device's display density. DEVICE_IMEI and MAIN_TOP_IMAGE_PATH are mutable statics that stay
 * null until other code assigns them.
 */
package com.tortavel.epo.until;

import android.content.Context;

/**
 * 常量类
 */
public final class Const {

    /**
     * 对于超时时间的限定值，单位ms
     */
    public static final int MAX_SOCKET_TIMEOUT_VALUE = 120 * 1000;
    /**
     * HttpConnUtil.setTimeout divides these by 1000 and clamps seconds into 5 to 120; the 60 000
     * ms default applies until then.
     */
    public static final int MIN_SOCKET_TIMEOUT_VALUE = 5 * 1000;
    public static final int SOCKET_TIMEOUT_VALUE = 60 * 1000;

    /**
     * 测试用常量定义，正式环境改为false
     */
    public static final boolean OFFLINE_TEST = false;

    /**
     * 服务器地址
     */
    public static final String SERVER_ADDRESS = "https://203.0.113.20:8090/";

    public static final String SERVER_HOST = "203.0.113.20";
    public static final String SERVER_PORT = "8090";

    /**
     * 微信开放平台的应用ID
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /* 设备ID */
    public static String DEVICE_IMEI = null;

    /*设备类型为ANDROID*/
    public static final String DEVICE_TYPE = "ANDROID";

    /*消息服务相关*/
    public static final String MSG_SERVER_HOST = "203.0.113.20";
    public static final int MSG_SERVER_PORT = 12345;

    /**
     * Kept as a string in seconds, unlike the millisecond int periods that follow.
     */
    public static final String MSG_PUSH_INTERVAL = "60"; /*消息推送的检查频率，秒*/
    public static final int MSG_ALARM_PUSH_TIME = 10 * 1000; /*消息推送的内部重试周期*/
    public static final int MSG_ALARM_HEART_TIME = 30 * 1000; /*消息推送的心跳周期*/
    public static final int MSG_TYPE_TIME_COUNTDOWN = 8192;

    //热线协处理
    public static final String HOTLINE_NUMBER = "95598";

    // 首页幻灯片图片存放路径
    public static String MAIN_TOP_IMAGE_PATH;

    //重新登录类型
    public static final int TYPE_NEED_LOGIN = 17767;

    //每30秒更新一次图片
    public static final int CHANGE_IMAGE_INTERVAL = 30000;

    //返回信息的类型
    public static final String RSP_TYPE_JSON = "application/json";
    public static final String RSP_TYPE_IMAGE = "image/JPEG";
    public static final String RSP_TYPE_STREAM = "stream";
    public static final String RSP_TYPE_OBJECT = "object";

    /**
     * Inclusive bounds for password length: 6 to 16 characters.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;
    public static final int MAX_PASSWORD_LENGTH = 16;

    public Const() {

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel; at density
        // 1.5, 11 dp gives 16.5 + 0.5 = 17.0, so 17 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        // Same rounding in the other direction: 17 px / 1.5 = 11.33, plus 0.5 is 11.83, truncated
        // to 11 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
