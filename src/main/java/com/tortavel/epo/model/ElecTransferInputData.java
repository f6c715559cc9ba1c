/*
 * Serializable form data for a transfer request. The two id-type fields and bankName are ints,
 * while the id and card numbers are Strings, and ischecked is also a String.
 */
package com.tortavel.epo.model;

import java.io.Serializable;

/**
 * 电费过户提交资料
 *
 */
public class ElecTransferInputData implements Serializable {

	private static final long serialVersionUID = -6998576958388990680L;

	/**
	 * 姓名
	 */
	public String customerName;
	
	/**
	 *证件类型
	 */
	public int idcardType;
	
	/**
	 * 证件号码
	 */
	public String idcardTypeCode;
	
	/**
	 * 户名
	 */
	public String accountName;
	
	/**
	 *银行名称
	 */
	public int bankName;
	
	/**
	 *银行卡号
	 */
	public String bankNumber;
	
	/**
	 * 证件类型
	 */
	public int idcardManType;
	
	/**
	 * 证件号码
	 */
	public String idcardManCode;
	
	/**
	 * 电子邮件
	 */
	public String email;
	
	/**
	 * 手机号码
	 */
	public String phoneNumber;
	
	public String ischecked;
}
