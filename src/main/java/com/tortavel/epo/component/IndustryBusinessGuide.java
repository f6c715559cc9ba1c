/*
 * Supplies two column lists of industry guide rows. Every row has no activity class, a zero third
 * argument and an icon. All rows except the padding row use the five-argument CustomListData
 * constructor, whose last argument is an HTML page address. All those addresses share one host,
 * port and directory and differ only in the page name. getListData returns six rows and
 * getListDataTwo returns five plus a blank row, so both lists are six rows long.
 */
package com.tortavel.epo.component;

import android.content.Context;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter.CustomListData;

import java.util.ArrayList;

public class IndustryBusinessGuide {
	public static ArrayList<CustomListData> getListData(Context context) {
		ArrayList<CustomListData> mRetData = new ArrayList<CustomListData>();
		// The title is looked up through the given context as a string resource, so the text
		// follows whichever resource set Android selects for the device.
		mRetData.add(new CustomListData(context.getString(R.string.industryguide_diyayekuoxinzhuang), null, 0, R.drawable.industryguide_diyayekuoxinzhuang,"http://203.0.113.20:8088/epo/html/agree/diyayekuoxinzhuang.html"));
		// transact7, transact3 and transact4 are the same title resources that BusinessGuidesList
		// uses. Here they are paired with industry icons and page addresses instead of activity
		// classes.
		mRetData.add(new CustomListData(context.getString(R.string.transact7), null, 0, R.drawable.industryguide_changebank,"http://203.0.113.20:8088/epo/html/agree/genggaijiaofeizhanghu.html"));
		mRetData.add(new CustomListData(context.getString(R.string.transact3), null, 0, R.drawable.industryguide_electranst,"http://203.0.113.20:8088/epo/html/agree/guohu.html"));
		mRetData.add(new CustomListData(context.getString(R.string.industryguide_jianrong), null, 0, R.drawable.industryguide_jianrong,"http://203.0.113.20:8088/epo/html/agree/jianrong.html"));
		mRetData.add(new CustomListData(context.getString(R.string.industryguide_zanting), null, 0, R.drawable.industryguide_zanting,"http://203.0.113.20:8088/epo/html/agree/zanting.html"));
		mRetData.add(new CustomListData(context.getString(R.string.transact4), null, 0, R.drawable.industryguide_destroy,"http://203.0.113.20:8088/epo/html/agree/xiaohu.html"));
		return mRetData;
	}
	
	public static ArrayList<CustomListData> getListDataTwo(Context context) {
		ArrayList<CustomListData> mRetData = new ArrayList<CustomListData>();
		mRetData.add(new CustomListData(context.getString(R.string.industryguide_gaoyayekuoxinzhuang), null, 0, R.drawable.industryguide_gaoyayekuoxinzhuang,"http://203.0.113.20:8088/epo/html/agree/gaoyayekuoxinzhuang.html"));
		mRetData.add(new CustomListData(context.getString(R.string.industryguide_huifuyongdian), null, 0, R.drawable.industryguide_huifuyongdian,"http://203.0.113.20:8088/epo/html/agree/huihuyongdian.html"));
		mRetData.add(new CustomListData(context.getString(R.string.industryguide_gailei), null, 0, R.drawable.industryguide_gailei,"http://203.0.113.20:8088/epo/html/agree/gailei.html"));
		mRetData.add(new CustomListData(context.getString(R.string.industryguide_zengrong), null, 0, R.drawable.industryguide_zengrong,"http://203.0.113.20:8088/epo/html/agree/zengrong.html"));
		mRetData.add(new CustomListData(context.getString(R.string.industryguide_linshixingjianrong), null, 0, R.drawable.industryguide_linshixingjianrong,"http://203.0.113.20:8088/epo/html/agree/linshixingjianrong.html"));
		// Blank row from the four-argument constructor, with an empty title, no class, no address
		// and icon 0. It brings this list from five rows to six, matching getListData.
		mRetData.add(new CustomListData("", null, 0, 0));
		return mRetData;
	}
}
