/*
 * Holds a response's error code, message, stack trace, error list and message arguments; both
 * lists start empty.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ResponseStatus {

    @Expose
    public String ErrorCode;

    @Expose
    public String Message;

    @Expose
    public String StackTrace;

    @Expose
    public List<Object> Errors = new ArrayList<Object>();

	@Expose
	public List<String> Args = new ArrayList<String>();

}
