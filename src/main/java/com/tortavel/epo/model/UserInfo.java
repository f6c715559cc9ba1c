/*
 * Holds the current user's session as process-wide static fields that any code can read and
 * change, starting logged out with empty strings; mLoginState takes one of the three STATE_
 * values, and mBindContract stays null until assigned.
 */
package com.tortavel.epo.model;

import java.util.ArrayList;

public class UserInfo {

	public static final String DEVICE_TYPE = "2";
	public static final int STATE_LOGOUT = 0;
	public static final int STATE_LOGIN = 1;
	public static final int STATE_CONTRACT_LOGIN = 2;
	public static int mLoginState = STATE_LOGOUT;

	public static String mLoginAccount = "";
	public static String mUserName = "";
	public static String mPassword = "";
	public static String mPhoneNumber = "";// 手机号码
	public static String mEmail = "";
	public static String code = "";
	public static boolean mIsNumberCheck = false;
	public static boolean mIsEmailCheck = false;

	public static ArrayList<ContractInfo> mBindContract;
	public static boolean mIsAutoLogin = false;
	public static String mSessionId = "";

}
