/*
 * Gson model of a server warning block with a code, a message, an error text and arguments; Args
 * starts empty so it is non-null when the key is missing.
 */
package com.nordenia.shopfactor.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Warning {

	@Expose
	@SerializedName("WarnCode")
	public String WarnCode;
	@Expose
	@SerializedName("Message")
	public String Message;
	@Expose
	@SerializedName("Error")
	public String Error;
	@Expose
	@SerializedName("Args")
	public List<Object> Args = new ArrayList<Object>();

}
