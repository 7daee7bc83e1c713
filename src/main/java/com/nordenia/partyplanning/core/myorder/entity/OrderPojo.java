/*
 * Holds an order being built: the base order, its host, the SubmitOrder that the JsonExtraData
 * builders read from, the totals, the cart id and an editability flag.
 */
package com.nordenia.partyplanning.core.myorder.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.networkbuilder.core.myorder.entity.Order;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.partyplanning.core.entity.SubmitOrder;

public class OrderPojo {
    @Expose
    @SerializedName("Order")
    public Order order;

    @Expose
    @SerializedName("Host")
    public Consumer host;

    /**
     * Serialized under the key SubmiOrder, so incoming JSON must use that exact key for this field
     * to be read.
     */
    @Expose
    @SerializedName("SubmiOrder")
    public SubmitOrder submitOrder = new SubmitOrder();


    @Expose
    @SerializedName("TOTALS")
    public Totals totals = new Totals();

    @Expose
    public String CartId;

    /**
     * Defaults to true, and keeps that value when the JSON has no EditableOrder key.
     */
    @Expose
    @SerializedName("EditableOrder")
    public boolean editableOrder = true;
}
