/*
 * Plain bean of six string fields for a bank card, with matching getters and setters. Nothing is
 * checked or converted, so any value, null included, is stored as given.
 */
package com.model;

/** 银行卡（isCredit "01" 为信用卡） */
public class BankInfo {

	private String id;
	private String name;
	/**
	 * isCredit stays a String code rather than a boolean, and callers compare it themselves.
	 */
	private String isCredit;
	private String number;
	private String phoneNumber;
	private String userName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsCredit() {
		return isCredit;
	}

	public void setIsCredit(String isCredit) {
		this.isCredit = isCredit;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
