/*
 * Totals payload for one order in a party: party, order, host, corporate and cart IDs, order and
 * price types, customer, items with specials and rewards, addresses, shipping method and extra
 * data. No field in this class holds an amount directly.
 */
package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartyTotals {
    @Expose
    public String PartyId;
    @Expose
    public String OrderId;
    @Expose
    public String HostId;
    @Expose
    public String CorporateId;
    @Expose
    public String CartId;
    @Expose
    public String OrderType;
    @Expose
    public String PriceType;

    @Expose
    public Consumer Customer;
    /**
     * The lists and map start empty, so they are non-null on a freshly built instance.
     */
    @Expose
    public List<OrderItem> Items = new ArrayList<>();
    @Expose
    public List<Special> Specials = new ArrayList<>();
    @Expose
    public List<Reward> Rewards = new ArrayList<>();

    @Expose
    public Address ShipAddress;
    @Expose
    public Address BillAddress;
    @Expose
    public String ShipMethod;

    @Expose
    public Map<String, String> AdditionalData = new HashMap<>();
}
