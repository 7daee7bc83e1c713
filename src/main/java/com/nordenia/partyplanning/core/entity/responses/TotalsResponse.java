/*
 * Gson target for the PPGetTotals reply; any number the JSON leaves out reads as 0, and any object
 * or list it leaves out reads as null.
 */
package com.nordenia.partyplanning.core.entity.responses;

import com.google.gson.annotations.Expose;
import com.nordenia.partyplanning.core.entity.OrderItem;

import java.util.List;

/**
 * Reply to "PPGetTotals": the priced lines and the totals, or an Error.
 */
public class TotalsResponse {

    @Expose
    public com.nordenia.partyplanning.core.entity.Error Error;
    @Expose
    public List<OrderItem> Items;
    /** {ShipMethodId, Description} objects. */
    @Expose
    public List<Object> ShippingMethods;
    @Expose
    public double TaxAmount;
    @Expose
    public double TaxPercent;
    @Expose
    public double SubtotalAmount;
    @Expose
    public double ShipCost;
    @Expose
    public double TotalPV;
    @Expose
    public double TotalAmount;
    @Expose
    public double Discount;
    /**
     * The order id as a string; null when the reply has none.
     */
    @Expose
    public String OrderId;
}
