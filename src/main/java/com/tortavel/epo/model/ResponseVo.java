/*
 * Represents a server reply as a code string, a message and a map of extra data, with predefined
 * static instances for the known results of login, registration, SMS codes, account binding, phone
 * and password changes, and bill queries. Codes repeat across groups. "00" marks success in every
 * group that defines it, but "01" varies: an exception for login, an empty account for the
 * customer query. A code therefore means something only together with its request. The class does
 * not override equals, so results are matched by getCode() rather than by comparing instances.
 */
package com.tortavel.epo.model;

import java.util.HashMap;
import java.util.Map;

public class ResponseVo {
	/**
	 * 网络连接超时
	 */
	public static final ResponseVo NETWORK_TIMEOUT = new ResponseVo("FE",
			"网络连接超时");
	/**
	 * 网络连接失败
	 */
	public static final ResponseVo NETWORK_ERROR = new ResponseVo("FF",
			"网络连接失败");
	// ==========登录
	/**
	 * 登录成功
	 */
	public static final ResponseVo LOGIN_00 = new ResponseVo("00", "登录成功");
	/**
	 * 登录异常
	 */
	public static final ResponseVo LOGIN_01 = new ResponseVo("01", "登录异常");
	/**
	 * 帐号或密码错误
	 */
	public static final ResponseVo LOGIN_02 = new ResponseVo("02", "帐号或密码错误");
	/**
	 * 帐号或密码为空
	 */
	public static final ResponseVo LOGIN_03 = new ResponseVo("03", "帐号或密码为空");
	/**
	 * 合同帐户登录成功
	 */
	public static final ResponseVo LOGIN_04 = new ResponseVo("04", "合同帐户登录成功");
	/**
	 * 合同帐户登录成功，需要注册帐号并绑定手机号
	 */
	public static final ResponseVo LOGIN_05 = new ResponseVo("05",
			"合同帐户登录成功，需要注册帐号并绑定手机号");

	/**
	 * 未注册请重新注册
	 */
	public static final ResponseVo LOGIN_10 = new ResponseVo("10", "未注册请重新注册");

	// ==========注册
	/**
	 * 注册成功
	 */
	public static final ResponseVo REGISTER_00 = new ResponseVo("00", "注册成功");
	/**
	 * 注册异常
	 */
	public static final ResponseVo REGISTER_01 = new ResponseVo("01", "注册异常");
	/**
	 * 客户已存在
	 */
	public static final ResponseVo REGISTER_02 = new ResponseVo("02", "客户已存在");
	/**
	 * 密码为空
	 */
	public static final ResponseVo REGISTER_03 = new ResponseVo("03", "密码为空");
	/**
	 * 手机号错误
	 */
	public static final ResponseVo REGISTER_04 = new ResponseVo("04", "手机号错误");
	/**
	 * 邮箱已存在
	 */
	public static final ResponseVo REGISTER_05 = new ResponseVo("05", "邮箱已存在");
	/**
	 * 手机验证码错误
	 */
	public static final ResponseVo REGISTER_08 = new ResponseVo("08", "手机验证码错误");
	/**
	 * 手机验证码通过，请输入合同帐户
	 */
	public static final ResponseVo REGISTER_09 = new ResponseVo("09",
			"手机验证码通过，请输入合同帐户");

	// =========获取手机验证码
	/**
	 * 获取验证码异常
	 */
	public static final ResponseVo CHECKMOBILE_01 = new ResponseVo("01",
			"获取验证码异常");
	/**
	 * 客户已被绑定
	 */
	public static final ResponseVo CHECKMOBILE_06 = new ResponseVo("06",
			"客户已被绑定");
	/**
	 * 验证码已发生，请稍后查看短信
	 */
	public static final ResponseVo CHECKMOBILE_07 = new ResponseVo("07",
			"验证码已发生，请稍后查看短信");
	/**
	 * 验证码已发生，请稍后查看短信
	 */
	public static final ResponseVo CHECKMOBILE_08 = new ResponseVo("08",
			"验证码已发生，请稍后查看短信");

	// =========绑定合同账户
	/**
	 * 绑定合同账户成功
	 */
	public static final ResponseVo BIND_CONTRACT_00 = new ResponseVo("00",
			"绑定合同帐户成功");
	/**
	 * 绑定合同账户异常
	 */
	public static final ResponseVo BIND_CONTRACT_01 = new ResponseVo("01",
			"绑定合同帐户异常");
	/**
	 * 合同账户不存在，或密码错误
	 */
	public static final ResponseVo BIND_CONTRACT_02 = new ResponseVo("02",
			"合同帐户不存在，或密码错误");
	/**
	 * 合同账户或密码为空
	 */
	public static final ResponseVo BIND_CONTRACT_03 = new ResponseVo("03",
			"合同帐户或密码为空");
	/**
	 * 合同账户已被绑定
	 */
	public static final ResponseVo BIND_CONTRACT_04 = new ResponseVo("04",
			"合同帐户已被绑定");

	// =========解除合同账户绑定
	/**
	 * 解除合同帐户绑定成功
	 */
	public static final ResponseVo UNBIND_CONTRACT_00 = new ResponseVo("00",
			"解除合同帐户绑定成功");
	/**
	 * 解除合同帐户绑定异常
	 */
	public static final ResponseVo UNBIND_CONTRACT_01 = new ResponseVo("01",
			"解除合同帐户绑定异常");
	/**
	 * 合同账户不存在，或密码错误
	 */
	public static final ResponseVo UNBIND_CONTRACT_02 = new ResponseVo("02",
			"合同帐户不存在，或密码错误");
	/**
	 * 合同账户为空
	 */
	public static final ResponseVo UNBIND_CONTRACT_03 = new ResponseVo("03",
			"合同帐户为空");

	// =========修改手机号
	/**
	 * 帐号修改成功
	 */
	public static final ResponseVo UPDATE_MOBILE_00 = new ResponseVo("00",
			"帐号修改成功");
	/**
	 * 帐号修改异常
	 */
	public static final ResponseVo UPDATE_MOBILE_01 = new ResponseVo("01",
			"帐号修改异常");
	/**
	 * 原登录手机号或密码错误
	 */
	public static final ResponseVo UPDATE_MOBILE_02 = new ResponseVo("02",
			"原登录手机号或密码错误");
	/**
	 * 原登录手机号或密码为空
	 */
	public static final ResponseVo UPDATE_MOBILE_03 = new ResponseVo("03",
			"原登录手机号或密码为空");
	/**
	 * 短信验证码错误
	 */
	public static final ResponseVo UPDATE_MOBILE_04 = new ResponseVo("04",
			"短信验证码错误");

	// =========修改密码
	/**
	 * 密码修改成功
	 */
	public static final ResponseVo UPDATE_PASSWORD_00 = new ResponseVo("00",
			"密码修改成功");
	/**
	 * 密码修改异常
	 */
	public static final ResponseVo UPDATE_PASSWORD_01 = new ResponseVo("01",
			"密码修改异常");
	/**
	 * 原登录密码错误
	 */
	public static final ResponseVo UPDATE_PASSWORD_02 = new ResponseVo("02",
			"原登录密码错误");
	/**
	 * 原登录密码为空
	 */
	public static final ResponseVo UPDATE_PASSWORD_03 = new ResponseVo("03",
			"原登录密码为空");
	/**
	 * 短信验证码错误
	 */
	public static final ResponseVo UPDATE_PASSWORD_04 = new ResponseVo("04",
			"短信验证码错误");

	// ========电量电费查询
	/**
	 * 查询成功
	 */
	public static final ResponseVo ELECTRIC_00 = new ResponseVo("00", "查询成功");
	/**
	 * 查询异常
	 */
	public static final ResponseVo ELECTRIC_01 = new ResponseVo("01", "查询异常");

	// ========查询合同账户
	public static final ResponseVo QUERY_CUSTOMER_00 = new ResponseVo("00",
			"查询成功");
	/**
	 * In this group, 01 is the empty-account case and 02 the query exception, whereas in ELECTRIC
	 * 01 is the exception.
	 */
	public static final ResponseVo QUERY_CUSTOMER_01 = new ResponseVo("01",
			"合同帐户为空");
	public static final ResponseVo QUERY_CUSTOMER_02 = new ResponseVo("02",
			"查询异常");

	// ========电费查询
	public static final ResponseVo QUERY_TOTAL_BILL_00 = new ResponseVo("00",
			"查询成功");
	/**
	 * Codes 02 and 03 separate a malformed start date from a malformed end date, and 04 is the
	 * general query exception.
	 */
	public static final ResponseVo QUERY_TOTAL_BILL_01 = new ResponseVo("01",
			"合同帐户为空");
	public static final ResponseVo QUERY_TOTAL_BILL_02 = new ResponseVo("02",
			"起始日期格式错误");
	public static final ResponseVo QUERY_TOTAL_BILL_03 = new ResponseVo("03",
			"结束日期格式错误");
	public static final ResponseVo QUERY_TOTAL_BILL_04 = new ResponseVo("04",
			"查询异常");
	/**
	 * Code 05 reports a wrong type parameter, a case that only this group defines.
	 */
	public static final ResponseVo QUERY_TOTAL_BILL_05 = new ResponseVo("05",
			"类型参数错误");

	// ========查询合同账户列表
	/**
	 * 查询成功
	 */
	public static final ResponseVo QUERY_CONTRACTS_00 = new ResponseVo("00",
			"查询成功");
	/**
	 * 客户不存在或尚未有绑定记录
	 */
	public static final ResponseVo QUERY_CONTRACTS_01 = new ResponseVo("01",
			"客户不存在或尚未有绑定记录");
	/**
	 * 查询异常
	 */
	public static final ResponseVo QUERY_CONTRACTS_02 = new ResponseVo("02",
			"查询异常");

	/**
	 * 会话过期
	 */
	public static final ResponseVo COMMON_NOT_LOGIN = new ResponseVo("99",
			"会话已过期，请重新登录");

	/**
	 * 自动登录失败
	 */
	public static final ResponseVo AUTO_LOGIN_FAIL = new ResponseVo("100",
			"登录超时，请重新登录");

	/**
	 * The code is a String, not a number, ranging from two characters such as "00" to the three
	 * characters of AUTO_LOGIN_FAIL's "100", so it is compared with equals.
	 */
	private String code;
	private String msg;
	/**
	 * Each instance starts with its own empty map, so every shared constant holds a single map
	 * that any caller of getData can add to.
	 */
	private Map<Object, Object> data = new HashMap<Object, Object>();

	/**
	 * Leaves code and msg null and data an empty map, to be filled through the setters.
	 */
	public ResponseVo() {
	}

	/**
	 * Copies only code and msg, and the new instance gets a fresh empty data map. Building a reply
	 * from a shared constant and then changing it therefore leaves the constant untouched.
	 */
	public ResponseVo(ResponseVo v) {
		this.code = v.code;
		this.msg = v.msg;
	}

	/**
	 * Every predefined constant is built through this constructor, and its data also starts empty.
	 */
	public ResponseVo(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The setters also work on the static constants, and a change there is seen by every user of
	 * that constant.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns the live map rather than a copy, so entries put into it are stored in this instance.
	 */
	public Map<Object, Object> getData() {
		return data;
	}

	/**
	 * Replaces the map outright. After a null argument, getData returns null.
	 */
	public void setData(Map<Object, Object> data) {
		this.data = data;
	}

}
