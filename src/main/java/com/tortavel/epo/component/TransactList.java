/*
 * Supplies menu rows as CustomListData, each pairing a localized label with the activity class to
 * open, an int flag and an icon drawable. Four static builders return different subsets of the
 * same entries. For example, the electronic-bill row appears in both getListData and
 * getListDataFour. Labels are resolved through the passed Context, so it must be able to read
 * string resources, and each call returns a freshly built list.
 */
package com.tortavel.epo.component;

import android.content.Context;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter;
import com.tortavel.epo.ui.Activity_ChangeBankIntroduce;
import com.tortavel.epo.ui.Activity_CloseAccountIntroduce;
import com.tortavel.epo.ui.Activity_ElecTransferIntroduce;
import com.tortavel.epo.ui.Activity_NewSetupIntroduce;
import com.tortavel.epo.ui.Activity_PayBill;
import com.tortavel.epo.ui.Activity_SetBaseInfo;
import com.tortavel.epo.ui.Activity_SetEBill;
import com.tortavel.epo.until.Const;

import java.util.ArrayList;

public class TransactList {

	/**
	 * 获取列表结构的数据
	 */
	public static ArrayList<CustomListAdapter.CustomListData> getListData(Context context) {
		ArrayList<CustomListAdapter.CustomListData> mRetData = new ArrayList<CustomListAdapter.CustomListData>();

		// Each entry holds a label, the activity to open, a number and an icon. The payment entry
		// passes 0 for the number, and the others pass TYPE_NEED_LOGIN.
		mRetData.add(new CustomListAdapter.CustomListData(context.getString(R.string.transact1),
				Activity_PayBill.class, 0, R.drawable.payment));             //网上缴费
		mRetData.add(new CustomListAdapter.CustomListData(context.getString(R.string.transact3),
				Activity_ElecTransferIntroduce.class, Const.TYPE_NEED_LOGIN, R.drawable.change_user_icon)); //电费过户
		mRetData.add(new CustomListAdapter.CustomListData(context.getString(R.string.transact5),
				Activity_SetEBill.class, Const.TYPE_NEED_LOGIN, R.drawable.setelecbill));//申请电子账单
		mRetData.add(new CustomListAdapter.CustomListData(context.getString(R.string.transact7),
				Activity_ChangeBankIntroduce.class, Const.TYPE_NEED_LOGIN, R.drawable.changebankaccount));//变更银行账户
		
		return mRetData;
	}
	
	/**
	 * Returns four rows: three service entries followed by a row with a blank label, a null target
	 * class, and a zero flag and icon. Any code that launches the stored class must tolerate that
	 * last row.
	 */
	public static ArrayList<CustomListAdapter.CustomListData> getListDataTwo(Context context) {
		ArrayList<CustomListAdapter.CustomListData> mRetData = new ArrayList<CustomListAdapter.CustomListData>();

		mRetData.add(new CustomListAdapter.CustomListData(context.getString(R.string.transact2),
				Activity_NewSetupIntroduce.class, Const.TYPE_NEED_LOGIN, R.drawable.set_new_icon));//新装/增容报装
		mRetData.add(new CustomListAdapter.CustomListData(context.getString(R.string.transact4),
				Activity_CloseAccountIntroduce.class, Const.TYPE_NEED_LOGIN, R.drawable.destroy));                         //申请销户
		mRetData.add(new CustomListAdapter.CustomListData(context.getString(R.string.transact6),
				Activity_SetBaseInfo.class, Const.TYPE_NEED_LOGIN, R.drawable.changebaseinfo));//用电基本信息变更
		mRetData.add(new CustomListAdapter.CustomListData("", null, 0, 0));
		
		return mRetData;
	}
	
	/**
	 * Returns two rows that reuse the payment and base-info entries from the other builders. The
	 * payment row keeps 0 as its flag here too, instead of TYPE_NEED_LOGIN.
	 */
	public static ArrayList<CustomListAdapter.CustomListData> getListDataThree(Context context) {
		ArrayList<CustomListAdapter.CustomListData> mRetData = new ArrayList<CustomListAdapter.CustomListData>();

		mRetData.add(new CustomListAdapter.CustomListData(context.getString(R.string.transact1),
				Activity_PayBill.class, 0, R.drawable.payment));             //网上缴费
		mRetData.add(new CustomListAdapter.CustomListData(context.getString(R.string.transact6),
				Activity_SetBaseInfo.class, Const.TYPE_NEED_LOGIN, R.drawable.changebaseinfo));//用电基本信息变更
		
		return mRetData;
	}
	
	/**
	 * Returns the electronic-bill row plus the same blank trailing row as getListDataTwo, so the
	 * second of the two entries has a null target class.
	 */
	public static ArrayList<CustomListAdapter.CustomListData> getListDataFour(Context context) {
		ArrayList<CustomListAdapter.CustomListData> mRetData = new ArrayList<CustomListAdapter.CustomListData>();

		mRetData.add(new CustomListAdapter.CustomListData(context.getString(R.string.transact5),
				Activity_SetEBill.class, Const.TYPE_NEED_LOGIN, R.drawable.setelecbill));//申请电子账单
		mRetData.add(new CustomListAdapter.CustomListData("", null, 0, 0));
		
		return mRetData;
	}
}
