/*
 * Serializable bundle of one account's billing details, all held as public String fields,
 * including amounts, dates and meter readings. No numeric or date checking happens here.
 */
package com.tortavel.epo.model;

import java.io.Serializable;

public class ContractPayBill implements Serializable {
	
	/**
	 * This fixed version id keeps previously serialized instances readable, as long as later field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 5802636662682647993L;
	
	/**
	 * 户号
	 */
	public String account;
	/**
	 * 户名
	 */
	public String name;
	/**
	 * 地址
	 */
	public String commAddr;
	/**
	 *台区编号
	 */
	public String areaCode;
	/**
	 * 电表编号
	 */
	public String printID;
	/**
	 *上次抄表日期
	 */
	public String lastDate;
	/**
	 *上次电表底数
	 */
	public String lastNumber;
	/**
	 * 电费欠费金额
	 */
	public String delayAmount;
	/**
	 *银行名称
	 */
	public String bank;
	/**
	 *银行账号
	 */
	public String bankAccount;
	/**
	 *银行自定义客户名
	 */
	public String bankCustomName;
	/**
	 *账户类型
	 */
	public String accountType;
	/**
	 *身份证号码
	 */
	public String idCard;
	/**
	 *失败状态
	 */
	public String passState;
	/**
	 *合同账户欠费状态
	 */
	public String state;

}
