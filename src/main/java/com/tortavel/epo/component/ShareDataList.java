/*
 * Builds four share targets as generic maps for a list or grid, each map holding a drawable
 * resource id under "img" and a localized label under "text".
 */
package com.tortavel.epo.component;

import android.content.Context;

import com.tortavel.epo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareDataList {

	/**
	 * 获取列表结构的数据
	 */
	public static ArrayList<HashMap<String, Object>> getListData(Context context) {
		ArrayList<HashMap<String, Object>> mRetData = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> item = null;
		// A fresh map is created for every entry before it is filled. Reusing one map would leave
		// every list element pointing at the last values put.
		item = new HashMap<String, Object>();
		item.put("img", R.drawable.weixin_geren);
		// Labels are resolved through the caller's Context on each call, so the list always
		// reflects the resources current at call time.
		item.put("text", context.getResources().getString(R.string.weixin));
		mRetData.add(item);
		
		item = new HashMap<String, Object>();
		item.put("img", R.drawable.weixin_pengyouquan);
		item.put("text", context.getResources().getString(R.string.weixin_pengyouquan));
		mRetData.add(item);		
		
		item = new HashMap<String, Object>();
		item.put("img", R.drawable.renren);
		item.put("text", context.getResources().getString(R.string.qq_blog));
		mRetData.add(item);
		
		item = new HashMap<String, Object>();
		item.put("img", R.drawable.xinlang);
		item.put("text", context.getResources().getString(R.string.sina_blog));
		mRetData.add(item);	

		return mRetData;
	}
}
