/*
 * Builds a fixed list of three identical bank-account records for the bank-account list adapter.
 * The Context argument is never read, and each call returns a new ArrayList that the caller may
 * change freely.
 */
package com.tortavel.epo.component;

import android.content.Context;

import com.tortavel.epo.adapter.SetBankAccountListAdapter;

import java.util.ArrayList;

public class SetBankAccountList {

	/**
	 * 获取列表结构的数据
	 */
	public static ArrayList<SetBankAccountListAdapter.SetBankAccountData> getListData(Context context) {
		ArrayList<SetBankAccountListAdapter.SetBankAccountData> mRetData = new ArrayList<SetBankAccountListAdapter.SetBankAccountData>();

		mRetData.add(new SetBankAccountListAdapter.SetBankAccountData("张三", "xxxxxxx", "示例市示例区示例花园1栋",
				"张三", "深圳银行", "xxxxxxxxxx"));
		mRetData.add(new SetBankAccountListAdapter.SetBankAccountData("张三", "xxxxxxx", "示例市示例区示例花园1栋",
				"张三", "深圳银行", "xxxxxxxxxx"));
		mRetData.add(new SetBankAccountListAdapter.SetBankAccountData("张三", "xxxxxxx", "示例市示例区示例花园1栋",
				"张三", "深圳银行", "xxxxxxxxxx"));
		
		return mRetData;
	}
}
