/*
 * The host's own order within a party: identifiers, pricing and order type, shipping method,
 * customer, items, specials, rewards, addresses and extra data. getRequestGatewayAuth reads the
 * card holder's names and email from Customer through data.party.HostOrder.
 */
package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostOrder {
    @Expose
    public String OrderId;
    @Expose
    public String CartId;
    @Expose
    public String OrgUnit;
    @Expose
    public String PriceType;
    @Expose
    public String OrderType;
    @Expose
    public String ShipMethod;

    @Expose
    public Consumer Customer;
    /**
     * The three lists and the map start empty, so a fresh order serializes them as empty
     * collections instead of Gson omitting null fields.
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
    public Map<String, String> AdditionalData = new HashMap<>();
}
