/*
 * Holds the fields of a gateway reply as strings; IPGatewayTask gets one from Utils.parseXML and
 * passes it to the listener.
 */
package com.nordenia.gateway.ipayment.entity;

public class ResponseIPayment {

	 	public String customerKey;
	    public String contractKey;
	    public String ccInfoKey;
	    public String checkInfoKey;
	    public String code;
	    public String error;
	    public String partner;
	    public String vendor;
	    public String userName;
	    public String result;
	    public String authCode;
	    public String pnRef;
	    public String message;
	    
	    /**
	     * Copies its 13 arguments into the fields of the same name, in declaration order. Because
	     * every argument is a String, swapped arguments still compile, so call sites must follow
	     * this exact order.
	     */
	    public static ResponseIPayment create(String customerKey,
				String contractKey, String ccInfoKey, String checkInfoKey,
				String code, String error, String partner, String vendor,
				String userName, String result, String authCode, String pnRef,
				String message) {

			ResponseIPayment responseRecurring = new ResponseIPayment();
			responseRecurring.customerKey = customerKey;
			responseRecurring.contractKey = contractKey;
			responseRecurring.ccInfoKey = ccInfoKey;
			responseRecurring.checkInfoKey = checkInfoKey;
			responseRecurring.code = code;
			responseRecurring.error = error;
			responseRecurring.partner = partner;
			responseRecurring.vendor = vendor;
			responseRecurring.userName = userName;
			responseRecurring.result = result;
			responseRecurring.authCode = authCode;
			responseRecurring.pnRef = pnRef;
			responseRecurring.message = message;

			return responseRecurring;
		}
}
