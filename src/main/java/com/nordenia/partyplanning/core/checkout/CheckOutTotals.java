/*
 * Request body for the totals call. JsonExtraData.getJsonTotals fills it from the checkout data
 * and serializes it with Gson, which uses these field names as the JSON keys.
 */
package com.nordenia.partyplanning.core.checkout;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.partyplanning.core.entity.OrderItem;
import com.nordenia.partyplanning.core.entity.Reward;
import com.nordenia.partyplanning.core.entity.Special;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckOutTotals {

    @Expose
    public String OrderId;
    @Expose
    public String HostId;
    @Expose
    public String OrderType;
    @Expose
    public String CartId;
    @Expose
    public String PartyId;
    @Expose
    public String CorporateId;
    @Expose
    public String ShipMethod;
    @Expose
    public String PriceType;
    @Expose
    public String OrgUnit;
    @Expose
    public Consumer Customer;
    @Expose
    public Address BillAddress;
    @Expose
    public Address ShipAddress;
    /**
     * Rewards and AdditionalData are not set by getJsonTotals, so these initial empty collections
     * are what gets serialized, as [] and {}.
     */
    @Expose
    public List<OrderItem> Items = new ArrayList<>();
    @Expose
    public List<Special> Specials  = new ArrayList<>();
    @Expose
    public List<Reward> Rewards = new ArrayList<>();
    @Expose
    public Map<String, String> AdditionalData = new HashMap<>();

}
