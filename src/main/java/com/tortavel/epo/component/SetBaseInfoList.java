/*
 * Builds a fixed list of two base-info records for the base-info adapter, each carrying an array
 * of nested contact entries. The Context argument is never read, and every call allocates a new
 * list.
 */
package com.tortavel.epo.component;

import android.content.Context;

import com.tortavel.epo.adapter.SetBaseInfoAdapter;

import java.util.ArrayList;

public class SetBaseInfoList {

	/**
	 * 获取列表结构的数据
	 */
	public static ArrayList<SetBaseInfoAdapter.SetBaseInfoData> getListData(Context context) {
		ArrayList<SetBaseInfoAdapter.SetBaseInfoData> mRetData = new ArrayList<SetBaseInfoAdapter.SetBaseInfoData>();

		mRetData.add(new SetBaseInfoAdapter.SetBaseInfoData("XXXXX", "张三", "示例市示例区示例花园1栋xxxx",
				"深圳市xxx", "xxxxxx", new SetBaseInfoAdapter.SetBaseInfoData.ContactInfo[] {
						new SetBaseInfoAdapter.SetBaseInfoData.ContactInfo("xxxxxx", "xxxxxx"),
						new SetBaseInfoAdapter.SetBaseInfoData.ContactInfo("xxxxxx", "xxxxxx") }));
		// Unlike the first record, this one carries a one-element contact array, so code reading
		// the contacts must go by the array length rather than assume two.
		mRetData.add(new SetBaseInfoAdapter.SetBaseInfoData("XXXXX", "张三", "示例市示例区示例花园1栋xxxx",
				"深圳市xxx", "xxxxxx", new SetBaseInfoAdapter.SetBaseInfoData.ContactInfo[] {
						new SetBaseInfoAdapter.SetBaseInfoData.ContactInfo(
						"xxxxxx", "xxxxxx") }));

		return mRetData;
	}
}
