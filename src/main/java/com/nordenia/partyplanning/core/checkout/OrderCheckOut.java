package com.nordenia.partyplanning.core.checkout;

import com.google.gson.annotations.Expose;
import com.nordenia.partyplanning.core.entity.OrderItem;
import com.nordenia.partyplanning.core.entity.Special;

import java.util.ArrayList;
import java.util.List;

/**
 * The "order" part of a cart's checkout data: the items (JsonExtraData.ITEMS), the specials the
 * totals call adds and the order id it gives.
 */
public class OrderCheckOut {

    @Expose
    public String OrderID;
    @Expose
    public List<OrderItem> OrderItems = new ArrayList<>();
    @Expose
    public List<Special> Specials = new ArrayList<>();
}
