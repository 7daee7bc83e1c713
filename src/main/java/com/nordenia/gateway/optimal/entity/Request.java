package com.nordenia.gateway.optimal.entity;

import com.google.gson.annotations.Expose;

/**
 * Body of a card request to the Optimal gateway; amount is in cents.
 */
public class Request {

    @Expose
    public Profile profile;

    @Expose
    public BillingDetails billingDetails;

    @Expose
    public Card card;

    @Expose
    public boolean dupCheck;

    @Expose
    public String merchantRefNum;

    @Expose
    public String amount;
}
