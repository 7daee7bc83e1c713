/*
 * Gson model of a server error block with a code, a message and arguments; Args starts as an empty
 * list rather than null.
 */
package com.nordenia.shopfactor.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Error {

	@Expose
	@SerializedName("ErrorCode")
	public String ErrorCode;
	@Expose
	@SerializedName("Message")
	public String Message;
	@Expose
	@SerializedName("Args")
	public List<Object> Args = new ArrayList<Object>();

}
