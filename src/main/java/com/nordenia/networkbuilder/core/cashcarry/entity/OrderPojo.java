/*
 * Bundles an order submission, its totals, a cart id, an editable flag, the host and the order
 * into one Gson-serialized object. submitOrder and totals start as empty instances and
 * editableOrder starts true, so an order counts as editable unless it is set false.
 */
package com.nordenia.networkbuilder.core.cashcarry.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.networkbuilder.core.myorder.entity.Order;
import com.nordenia.networkbuilder.core.myorder.entity.SubmitOrder;
import com.nordenia.partyplanning.core.entity.Consumer;

public class OrderPojo {

    /*
     * SubmitOrder JSON Objects
     */
    @Expose
    @SerializedName("SubmiOrder")
    public SubmitOrder submitOrder = new SubmitOrder();

    /*
     * Totals JSON Objects
     */
    @Expose
    @SerializedName("TOTALS")
    public Totals totals = new Totals();

    /**
     * Its JSON key is CartId, taken from the field name.
     */
    @Expose
    public String CartId;

    /*
    * Editable order
    * */
    @Expose
    @SerializedName("EditableOrder")
    public boolean editableOrder = true;
    /**
     * host and order start null until they are assigned or parsed.
     */
    @Expose
    @SerializedName("Host")
    public Consumer host;

    /* Order JSON Objects */
    @Expose
    @SerializedName("Order")
    public Order order;
}
