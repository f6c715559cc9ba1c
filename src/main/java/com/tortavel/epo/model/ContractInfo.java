/*
 * Holds an address, a code and a user name in public fields that start as null.
 */
package com.tortavel.epo.model;

public class ContractInfo {
	public String mAddress;
	public String mCode;
	public String mUserName;
}
