package com.garvabex.update;

import android.app.Activity;

/**
 *  下载信息弹出层页面类
 * 
 *
 */
public class UpdatePromptActivity extends Activity {
}
