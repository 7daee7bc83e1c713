/*
 * Describes a payment for Gson: who pays, for which order, by which cards, cash and coupons, plus
 * the warning, custom responses and status that come back. The copy constructor lets a caller
 * change which items the lists hold without touching the source.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Payment {

    @Expose
    public String MemberId;

    @Expose
    public String OrderID;

    @Expose
    public String CorporateID;

    @Expose
    public String PayerId;

    @Expose
    public List<Card> Cards = new ArrayList<Card>();

    @Expose
    public Cash Cash;

    @Expose
    public List<Coupon> Coupons = new ArrayList<Coupon>();

    @Expose
    public String OrgUnitID;

    @Expose
    public String SponsorID;

    @Expose
    public List<AdditionalData> AdditionalData = new ArrayList<AdditionalData>();

    @Expose
    public Warning Warning;

    @Expose
    public List<CustomResponse> CustomResponse = new ArrayList<CustomResponse>();

    @Expose
    public ResponseStatus ResponseStatus;

    public Payment() {
    }

    /**
     * Copy constructor
     *
     * @param src The source payment
     */
    public Payment(Payment src) {
        // The list fields are copied into new ArrayLists, so adding or removing entries leaves src
        // unchanged, but the Card, Coupon and other elements are shared. Cash and ResponseStatus
        // are the same objects as in src, and Warning stays null in the copy.
        MemberId = src.MemberId;
        OrderID = src.OrderID;
        CorporateID = src.CorporateID;
        PayerId = src.PayerId;
        // new ArrayList throws NullPointerException on a null list, so src's lists must be
        // non-null; they start empty.
        Cards = new ArrayList<Card>(src.Cards);
        Cash = src.Cash;
        Coupons = new ArrayList<Coupon>(src.Coupons);
        OrgUnitID = src.OrgUnitID;
        SponsorID = src.SponsorID;
        AdditionalData = new ArrayList<AdditionalData>(src.AdditionalData);
        CustomResponse = new ArrayList<CustomResponse>(src.CustomResponse);
        ResponseStatus = src.ResponseStatus;
    }
}
