/*
 * Holds a payment's transaction id and auth code, and can be written by Java serialization.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TransDetail implements Serializable {

    @Expose
    public String TransactionId;

    @Expose
    public String AuthCode;
}
