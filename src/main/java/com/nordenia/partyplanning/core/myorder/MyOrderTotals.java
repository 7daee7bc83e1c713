/*
 * Shapes the body of an order totals request, which JsonExtraData.getJsonTotals fills from an
 * OrderPojo and serializes. Each field name is used as its JSON key.
 */
package com.nordenia.partyplanning.core.myorder;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.partyplanning.core.entity.OrderItem;
import com.nordenia.partyplanning.core.entity.Reward;
import com.nordenia.partyplanning.core.entity.Special;

import java.util.ArrayList;
import java.util.List;

public class MyOrderTotals {

    @Expose
    public String CorporateId;

    @Expose
    public String PartyId;

    @Expose
    public String OrderType;

    /**
     * The lists start empty, so unfilled ones serialize as [] instead of being omitted the way
     * null fields are.
     */
    @Expose
    public List<OrderItem> Items = new ArrayList<>();

    @Expose
    public List<Special> Specials = new ArrayList<>();

    @Expose
    public List<Reward> Rewards = new ArrayList<>();

    @Expose
    public String ShipMethod;

    @Expose
    public String CartId;

    /**
     * Declared as Object, so Gson writes whatever runtime type is assigned to it.
     */
    @Expose
    public Object AdditionalData;

    @Expose
    public String PriceType;

    @Expose
    public Address BillAddress;

    @Expose
    public Address ShipAddress;

    @Expose
    public Consumer Customer;

    @Expose
    public String OrderId;

    @Expose
    public String HostId;

}
