/*
 * The order as submitted at checkout: identifiers, customer, items, payment, addresses, booking,
 * donations, specials, rewards, a round-up flag and the order amount. CheckOutPojo creates one by
 * default and serializes it under the key "SubmitOrder".
 */
package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmitOrder {
    @Expose
    public String PartyId;
    @Expose
    public String HostId;
    @Expose
    public String CartId;
    @Expose
    public String OrderId;
    @Expose
    public String CorporateId;
    @Expose
    public String ShipMethod;
    @Expose
    public String OrgUnit;
    @Expose
    public String PriceType;
    @Expose
    public String OrderType;
    @Expose
    public Consumer Customer;

    @Expose
    public List<OrderItem> Items = new ArrayList<OrderItem>();
    @Expose
    public Payment Payment;
    @Expose
    public Address ShipAddress;
    @Expose
    public Address BillAddress;
    @Expose
    public Booking Booking;

    @Expose
    public ArrayList<Donation> Donations = new ArrayList<Donation>();

    @Expose
    public List<Special> Specials = new ArrayList<>();
    @Expose
    public List<Reward> Rewards = new ArrayList<>();

    /**
     * RoundUp defaults to false and OrderAmount to 0.0 until set. OrderAmount is a double, unlike
     * the cents string that gateway requests carry.
     */
    @Expose
    public boolean RoundUp = false;
    @Expose
    public double OrderAmount;
    @Expose
    public Map<String, String> AdditionalData = new HashMap<>();


}
