/*
 * Holds the card number, expiry month and year, security code, cardholder name and billing address
 * that PropayManager turns into the JSON request body.
 */
package com.nordenia.networkbuilder.core.propay.entity;

import com.google.gson.annotations.Expose;

/**
 * A card to tokenise at ProPay.
 */
public class PropayRequest {

    @Expose
    public String cardNumber;
    @Expose
    public String expMonth;
    @Expose
    public String expYear;
    @Expose
    public String cvv;
    @Expose
    public String nameOnCard;
    @Expose
    public String address1;
    @Expose
    public String city;
    @Expose
    public String state;
    @Expose
    public String zip;
    @Expose
    public String country;
}
