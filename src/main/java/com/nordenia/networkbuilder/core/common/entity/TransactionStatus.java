/*
 * Carries the same error code, message, stack trace, error and argument fields as a response
 * status, with both lists starting empty.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TransactionStatus {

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
