/*
 * Plain holder for the charge request's string fields, read by IPManager.fillProccessCreditCard.
 */
package com.nordenia.gateway.ipayment.entity;

public class ProcessCreditCard {

	public String userName;
	public String password;
	public String vendor;
	public String ccInfoKey;
	public String amount;
	public String invNum;
	public String extData;
}
