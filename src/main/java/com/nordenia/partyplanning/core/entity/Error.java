package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;

/**
 * The error of a reply; null in a reply without error.
 */
public class Error {

    @Expose
    public String ErrorCode;
    @Expose
    public String Message;
}
