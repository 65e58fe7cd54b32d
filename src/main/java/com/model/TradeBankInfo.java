/*
 * Bean holding a bank card type and its name, a bank code and name, a plugin name and two int ids,
 * all set through setters. bankCode and bankName also have getters.
 */
package com.model;

public class TradeBankInfo {

	private String bankCardType;
	private String bankCardTypeName;
	private String bankCode;
	private String bankName;
	private String pluginName;
	/**
	 * Unlike the string fields, the int fields read 0, not null, until they are set.
	 */
	private int id;
	private int pluginConfigId;

	public void setBankCardType(String bankCardType) {
		this.bankCardType = bankCardType;
	}

	public void setBankCardTypeName(String bankCardTypeName) {
		this.bankCardTypeName = bankCardTypeName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPluginConfigId(int pluginConfigId) {
		this.pluginConfigId = pluginConfigId;
	}
}
