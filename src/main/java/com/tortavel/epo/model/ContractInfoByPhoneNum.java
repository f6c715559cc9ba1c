/*
 * Holds one account record from a phone-number lookup, with accessors for its number, supply
 * address, holder name and bind flag. Equality and hashing use vkont alone, so records that differ
 * only in other fields collapse into one in sets and maps.
 */
package com.tortavel.epo.model;

/**
 * 根据手机号查询电费账户信息
 *
 */
public class ContractInfoByPhoneNum {
	
	/**
	 * Equals the bound value of bandContract. A new instance's bandContract is 0, the unbound
	 * value, until it is set.
	 */
	public static final int BINDSTATUS = 1; //  合同账户绑定状态   0未绑定 1已绑定
	
	/**
	 * 合同账户编号
	 */
	private String vkont;
	/**
	 *供电地址
	 */
	private String elecAddr;
	/**
	 *户主姓名
	 */
	private String nameLast;
	
	/**
	 * 合同账户绑定状态   0未绑定 1已绑定
	 */
	private int bandContract;
	
	
	public String getVkont() {
		return vkont;
	}
	public void setVkont(String vkont) {
		this.vkont = vkont;
	}
	public String getElecAddr() {
		return elecAddr;
	}
	public void setElecAddr(String elecAddr) {
		this.elecAddr = elecAddr;
	}
	public String getNameLast() {
		return nameLast;
	}
	public void setNameLast(String nameLast) {
		this.nameLast = nameLast;
	}
	
	public int getBandContract() {
		return bandContract;
	}
	public void setBandContract(int bandContract) {
		this.bandContract = bandContract;
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash derives from vkont alone. For example, vkont "A" gives 31 * 1 + 65 = 96, and a
		// null vkont gives 31.
		result = prime * result + ((vkont == null) ? 0 : vkont.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a base instance, even
		// when the vkont is the same.
		if (getClass() != obj.getClass())
			return false;
		ContractInfoByPhoneNum other = (ContractInfoByPhoneNum) obj;
		if (vkont == null) {
			if (other.vkont != null)
				return false;
		} else if (!vkont.equals(other.vkont))
			return false;
		return true;
	}
}
