/*
 * Holds card details along with the results of a payment transaction (approval, transaction code,
 * failure and status), for Gson and Java serialization. createEmpty gives a card whose main string
 * fields are "" instead of null.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Card implements Serializable {

    /**
     * This is the getter the card number to display
     */
    @Override
    public String toString() {
        // Returns the full Number, not NumberMasked, so anything that prints the card shows the
        // unmasked value; it is null unless set.
        return Number;
    }

    @Expose
    public String Number;

    @Expose
    public String NumberMasked;

    @Expose
    public String ExpirationMonth;

    @Expose
    public String ExpirationYear;

    @Expose
    public String CVV;

    @Expose
    public String CVV2;

    @Expose
    public String FirstName;

    @Expose
    public String LastName;

    @Expose
    public String NameOnCard;

    @Expose
    public String Trademark;

    @Expose
    public transient TransDetail TransDetail;

    @Expose
    public Address Address_2;

    @Expose
    public String Token;

    @Expose
    public String CardType;

    @Expose
    public String CardName;

    @Expose
    public String PaymentToken;

    @Expose
    public String Email;

    @Expose
    public transient List<AdditionalData> AdditionalData = new ArrayList<>();

    @Expose
    public double Amount;

    @Expose
    public String ApprovalCode;

    @Expose
    public String TransactionCode;
    @Expose
    public String TransactionFailed;
    @Expose
    public String TransactionStatus;

    public Card() {
    }

    /**
     * NumberMasked, CVV2, NameOnCard, Token, TransactionCode, TransactionFailed and
     * TransactionStatus are not set here and stay null; Amount stays 0.0 and AdditionalData stays
     * an empty list.
     */
    public static Card createEmpty() {
        Card card = new Card();
        card.Address_2 = Address.createEmpty();
        card.CardName = "";
        card.CardType = "";
        card.CVV = "";
        card.Email = "";
        card.ExpirationMonth = "";
        card.ExpirationYear = "";
        card.Number = "";
        card.PaymentToken = "";
        card.Trademark = "";
        card.FirstName = "";
        card.LastName = "";
        card.ApprovalCode = "";
        card.TransDetail = new TransDetail();
        return card;
    }
}
