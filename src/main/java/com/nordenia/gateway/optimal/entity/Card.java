/*
 * Card number, CVV and expiry, each marked @Expose for Gson.
 */
package com.nordenia.gateway.optimal.entity;

import com.google.gson.annotations.Expose;

public class Card {

    @Expose
    public String cardNum;

    @Expose
    public String cvv;

    @Expose
    public CardExpiry cardExpiry;
}
