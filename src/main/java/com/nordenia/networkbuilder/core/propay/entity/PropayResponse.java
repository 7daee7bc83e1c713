package com.nordenia.networkbuilder.core.propay.entity;

import com.google.gson.annotations.Expose;

/**
 * ProPay's answer: resultCode "00" and the token of the card, or another code and its message.
 */
public class PropayResponse {

    @Expose
    public String resultCode;
    @Expose
    public String resultMessage;
    @Expose
    public String paymentMethodId;
}
