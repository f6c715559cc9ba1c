package com.garvabex.update;

import android.app.Activity;

/**
 * 更新设置类
 * 
 *
 */
public class SettingActivity extends Activity {
}
