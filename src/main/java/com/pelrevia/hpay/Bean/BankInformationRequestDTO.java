/*
 * Holds the action name and the bank card number of a card information query, set and read through
 * plain accessors, and implements Serializable so an instance can be written out as bytes.
 */
package com.pelrevia.hpay.Bean;

import java.io.Serializable;

/**
 * 卡信息查询接口 请求
 */
public class BankInformationRequestDTO implements Serializable {

	private String action;

	private String bankcardno;


	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}


	public String getBankcardno() {
		return bankcardno;
	}

	public void setBankcardno(String bankcardno) {
		this.bankcardno = bankcardno;
	}
}
