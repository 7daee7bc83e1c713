package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

/**
 * One address of a validation reply: the corrected Address, or a null Address / "Invalid" status
 * with ErrorCode and Message.
 */
public class ResultAddr {

    @Expose
    public String Id;

    @Expose
    public Address Address;

    @Expose
    public String ValidationStatus;

    @Expose
    public String ErrorCode;

    @Expose
    public String Message;
}
