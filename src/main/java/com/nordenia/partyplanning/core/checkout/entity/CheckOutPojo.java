/*
 * Holds the state of one checkout: party and cart IDs, customer, addresses, shipping method, line
 * items, totals and the nested SubmitOrder. Fields marked @Expose are serialized by a Gson built
 * with excludeFieldsWithoutExposeAnnotation. profileDetails, sameBillingAddress and customerId
 * lack the annotation, so such a Gson skips them.
 */
package com.nordenia.partyplanning.core.checkout.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.partyplanning.core.checkout.OrderCheckOut;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.partyplanning.core.entity.OrderItem;
import com.nordenia.partyplanning.core.entity.SubmitOrder;
import com.nordenia.stencil.profiling.core.entity.ProfilingDetail;

import java.util.ArrayList;
import java.util.List;

public class CheckOutPojo {

    @Expose
    public String partyId;
    @Expose
    public String cartId;
    @Expose
    public Totals totals = new Totals();
    @Expose
    public Address BillAddress;
    /**
     * OptimalPaymentUtils reads names and contact data from here, so this must be set before
     * gateway requests or member-search JSON are built.
     */
    @Expose
    public Consumer Customer;
    @Expose
    public Address ShipAddress;
    @Expose
    public String ShipMethod;
    @Expose
    public String hostId;
    @Expose
    public OrderCheckOut order;
    @Expose
    public List<OrderItem> Items = new ArrayList<>();
    /**
     * Serialized under the key "EditableOrder" and defaults to true.
     */
    @Expose
    @SerializedName("EditableOrder")
    public boolean editableOrder = true;
    @Expose
    @SerializedName("SubmitOrder")
    public SubmitOrder submitOrder = new SubmitOrder();
    public ProfilingDetail profileDetails;
    public boolean sameBillingAddress = true;
    public String customerId;


}
