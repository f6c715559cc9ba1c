/*
 * Shows a portrait splash screen without a title bar, broadcasts a request for a manual update
 * check, and after three seconds opens the main menu and finishes itself. The back key is
 * swallowed so the wait cannot be cut short, and pending messages are dropped on destroy.
 */
package com.tortavel.epo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.R;

public class Activity_Loading extends Activity {
	private static final long START_DELAY = 3000;
	@SuppressWarnings("unused")
	private Context mContext;
	private Handler mHandler;

	private void gotoMainMenu() {
		Intent intent = new Intent(this, Activity_MainMenu.class);
		this.startActivity(intent);
		this.finish();
		// The transition is overridden right after finish, so the splash leaves with these
		// animations instead of the default ones.
		this.overridePendingTransition(R.anim.activity_close_anim_in, R.anim.activity_close_anim_out);
	}

	/**
	 * 手动更新
	 */
	public static void checkforupdate(Context context, String isClick) {
		Intent intent = new Intent();
		intent.setAction("com.garvabex.update.CONTROL");
		intent.putExtra("PackageName", context.getPackageName());
		intent.putExtra("Action", "MANUAL_UPDATE");
		intent.putExtra("IgnoreNetToast", true);
		intent.putExtra("IntLayoutId", R.layout.update_dialog);
		intent.putExtra("isClick", isClick);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.setAppChannel(this, "epo_android", true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				gotoMainMenu();
			}
		};
		// Any message triggers the jump; onDestroy removes it, so a closed splash never starts the
		// menu.
		mHandler.sendEmptyMessageDelayed(0, START_DELAY);
		checkforupdate(this, "1");
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
