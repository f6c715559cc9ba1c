/*
 * Defines the home screen menu as lists of MainMenuData. Each entry pairs a target activity with
 * an icon, a title resource and, for some entries, a login flag. Both builders store their result
 * in a public static field as well as returning it, and each call replaces that field with a
 * freshly built list. The static key list is filled once when the class loads and does not depend
 * on these calls. It holds the titles of getListData as strings, in the same order.
 */
package com.tortavel.epo.component;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.MainMenuAdapter.MainMenuData;
import com.tortavel.epo.ui.Activity_AddNewFunctionToHome;
import com.tortavel.epo.ui.Activity_ChangeBankIntroduce;
import com.tortavel.epo.ui.Activity_CloseAccountIntroduce;
import com.tortavel.epo.ui.Activity_ElecTransferIntroduce;
import com.tortavel.epo.ui.Activity_EnergyConservation;
import com.tortavel.epo.ui.Activity_NewQueryProgess;
import com.tortavel.epo.ui.Activity_NewSetupIntroduce;
import com.tortavel.epo.ui.Activity_News;
import com.tortavel.epo.ui.Activity_PayBill;
import com.tortavel.epo.ui.Activity_QueryAccountNumber;
import com.tortavel.epo.ui.Activity_QueryBill;
import com.tortavel.epo.ui.Activity_QueryBusinessGuidesList;
import com.tortavel.epo.ui.Activity_QueryPay;
import com.tortavel.epo.ui.Activity_QueryPayType;
import com.tortavel.epo.ui.Activity_QueryPowerCut;
import com.tortavel.epo.ui.Activity_QueryServiceStation;
import com.tortavel.epo.ui.Activity_SetBaseInfo;
import com.tortavel.epo.ui.Activity_SetEBill;
import com.tortavel.epo.ui.Activity_Share;
import com.tortavel.epo.until.Const;

import java.util.ArrayList;

public class MainMenuList {
	/**
	 * Holds the list from the latest getListData call; it stays null until that method first runs.
	 */
	public static ArrayList<MainMenuData> mRetData;
	/**
	 * Holds the list from the latest getListDataTest call; it stays null until that method first
	 * runs.
	 */
	public static ArrayList<MainMenuData> mRetDataTest;
	/**
	 * Title resource ids as decimal strings, one per getListData entry and in the same order, so
	 * position i of key names entry i's title. For example, key.get(0) equals
	 * String.valueOf(R.string.menu1), because entry 0 uses R.string.menu1.
	 */
	public static ArrayList<String> key=new ArrayList<String>();
	static{
		key.add(String.valueOf(R.string.menu1));
		key.add(String.valueOf(R.string.transact1));
		key.add(String.valueOf(R.string.menu3));
		key.add(String.valueOf(R.string.menu4));
		key.add(String.valueOf(R.string.menu5));
		key.add(String.valueOf(R.string.menu6));
		key.add(String.valueOf(R.string.menu7));
		key.add(String.valueOf(R.string.menu8));
		// The literal "-1" matches the title value -1 given to the ninth entry, which has no
		// string resource. This gives nine keys for nine entries.
		key.add("-1");
	}

	/**
	 * Nine entries; the last, with title id -1, is the add-function entry. Some calls pass an
	 * extra TYPE_NEED_LOGIN before the boolean and some do not, which selects a different MainMenuData
	 * constructor.
	 */
	public static ArrayList<MainMenuData> getListData(){
		// A new list replaces the static field on every call. A caller that kept the earlier list
		// still holds the old entries, while mRetData points to the new ones.
		mRetData = new ArrayList<MainMenuData>();
		mRetData.add(new MainMenuData(Activity_QueryBill.class, R.drawable.menu1_drawable, R.string.menu1,Const.TYPE_NEED_LOGIN,false));
		mRetData.add(new MainMenuData(Activity_PayBill.class, R.drawable.menu2_drawable, R.string.transact1,false));
		mRetData.add(new MainMenuData(Activity_SetEBill.class, R.drawable.menu3_drawable, R.string.menu3,Const.TYPE_NEED_LOGIN,false));
		mRetData.add(new MainMenuData(Activity_QueryServiceStation.class, R.drawable.menu4_drawable, R.string.menu4,false));
		mRetData.add(new MainMenuData(Activity_News.class, R.drawable.menu5_drawable, R.string.menu5,false));
		mRetData.add(new MainMenuData(Activity_EnergyConservation.class, R.drawable.menu6_drawable, R.string.menu6,false));
		mRetData.add(new MainMenuData(Activity_QueryPowerCut.class, R.drawable.menu7_drawable, R.string.menu7,false));
		mRetData.add(new MainMenuData(Activity_QueryAccountNumber.class, R.drawable.menu9_drawable, R.string.menu8,false));
		mRetData.add(new MainMenuData(Activity_AddNewFunctionToHome.class, R.drawable.menu8_drawable, -1,false));
		return mRetData;
	}

	/**
	 * Starts with the same nine entries as getListData, except that the first one here omits
	 * TYPE_NEED_LOGIN, then adds ten more that use the overloads without the boolean.
	 */
	public static ArrayList<MainMenuData> getListDataTest() {
		// The entries added after the first nine have no counterpart in key, which stops at the
		// ninth title.
		mRetDataTest = new ArrayList<MainMenuData>();
		mRetDataTest.add(new MainMenuData(Activity_QueryBill.class, R.drawable.menu1_drawable, R.string.menu1,false));
		mRetDataTest.add(new MainMenuData(Activity_PayBill.class, R.drawable.menu2_drawable, R.string.transact1,false));
		mRetDataTest.add(new MainMenuData(Activity_SetEBill.class, R.drawable.menu3_drawable, R.string.menu3,Const.TYPE_NEED_LOGIN,false));
		mRetDataTest.add(new MainMenuData(Activity_QueryServiceStation.class, R.drawable.menu4_drawable, R.string.menu4,false));
		mRetDataTest.add(new MainMenuData(Activity_News.class, R.drawable.menu5_drawable, R.string.menu5,false));
		mRetDataTest.add(new MainMenuData(Activity_EnergyConservation.class, R.drawable.menu6_drawable, R.string.menu6,false));
		mRetDataTest.add(new MainMenuData(Activity_QueryPowerCut.class, R.drawable.menu7_drawable, R.string.menu7,false));
		mRetDataTest.add(new MainMenuData(Activity_QueryAccountNumber.class, R.drawable.menu9_drawable, R.string.menu8,false));
		mRetDataTest.add(new MainMenuData(Activity_AddNewFunctionToHome.class, R.drawable.menu8_drawable, -1,false));
		// This entry and the four query entries at the end pass only class, icon and title. The
		// five entries between them add TYPE_NEED_LOGIN. The list ends with nineteen entries: the
		// nine shared with getListData plus ten.
		mRetDataTest.add(new MainMenuData(Activity_Share.class, R.drawable.icon_share, R.string.more3));
		mRetDataTest.add(new MainMenuData(Activity_NewSetupIntroduce.class, R.drawable.icon_newsetup, R.string.transact2,Const.TYPE_NEED_LOGIN));
		mRetDataTest.add(new MainMenuData(Activity_ElecTransferIntroduce.class, R.drawable.icon_electransfer, R.string.transact3,Const.TYPE_NEED_LOGIN));
		mRetDataTest.add(new MainMenuData(Activity_CloseAccountIntroduce.class, R.drawable.icon_destroy, R.string.transact4,Const.TYPE_NEED_LOGIN));
		mRetDataTest.add(new MainMenuData(Activity_SetBaseInfo.class, R.drawable.icon_changebaseinfo, R.string.transact6,Const.TYPE_NEED_LOGIN));
		mRetDataTest.add(new MainMenuData(Activity_ChangeBankIntroduce.class, R.drawable.icon_changebankaccount, R.string.transact7,Const.TYPE_NEED_LOGIN));
		mRetDataTest.add(new MainMenuData(Activity_QueryPay.class, R.drawable.icon_historypay, R.string.query2));
		mRetDataTest.add(new MainMenuData(Activity_QueryPayType.class, R.drawable.icon_paytype, R.string.query3));
		mRetDataTest.add(new MainMenuData(Activity_QueryBusinessGuidesList.class, R.drawable.icon_businessguide, R.string.query5));
		mRetDataTest.add(new MainMenuData(Activity_NewQueryProgess.class, R.drawable.icon_businessprogress, R.string.query6));
		return mRetDataTest;
	}
}
