/*
 * Turns order and address objects into JSON request bodies, creating a fresh default Gson for each
 * call. getJsonTotals and getJsonCalculateOrder both read the SubmitOrder inside an OrderPojo, and
 * the latter passes its items through getOrderItems to drop empty lines. Default Gson ignores
 * @Expose and omits null fields, so any field left unset does not appear in the output.
 */
package com.nordenia.partyplanning.core.myorder;

import com.google.gson.Gson;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.core.myorder.entity.CalculateOrder;
import com.nordenia.networkbuilder.core.myorder.entity.CalculateOrderItem;
import com.nordenia.networkbuilder.core.myorder.entity.CalculateOrderPOJO;
import com.nordenia.partyplanning.core.entity.Addresses;
import com.nordenia.partyplanning.core.entity.OrderItem;
import com.nordenia.partyplanning.core.entity.VerifyAddresses;
import com.nordenia.partyplanning.core.myorder.entity.OrderPojo;

import java.util.ArrayList;
import java.util.List;

public class JsonExtraData {
    /**
     * Fixed order type written into every totals request.
     */
    public static final String ORDER_TYPE_MYORDER = "MyOrder";

    /**
     * Needs at least one argument: the first becomes the ship address and the second, if given,
     * the bill address, while any further ones are ignored.
     */
    public static String getJsonAddress(Address... addresses) {

        VerifyAddresses verifyAddress = new VerifyAddresses();
        verifyAddress.Addresses = new Addresses();
        verifyAddress.Addresses.ShipAddress = addresses[0];
        // With a single address, BillAddress stays null and default Gson then leaves that key out
        // of the JSON.
        if (addresses.length > 1)
            verifyAddress.Addresses.BillAddress = addresses[1];
        else
            verifyAddress.Addresses.BillAddress = null;

        return new Gson().toJson(verifyAddress);
    }

    public static String getJsonTotals(OrderPojo myOrderPojo) {
        // Requires myOrderPojo.order to be non-null, because OrderPojo gives it no default.
        // PartyId, CartId, HostId and AdditionalData stay unset, and Specials and Rewards go out
        // as empty arrays.
        MyOrderTotals myOrderTotal = new MyOrderTotals();
        myOrderTotal.OrderId = myOrderPojo.order.OrderID;
        myOrderTotal.CorporateId = myOrderPojo.submitOrder.CorporateId;
        myOrderTotal.OrderType = ORDER_TYPE_MYORDER;
        myOrderTotal.ShipMethod = myOrderPojo.submitOrder.ShipMethod;
        myOrderTotal.PriceType = myOrderPojo.submitOrder.PriceType;
        myOrderTotal.Customer = myOrderPojo.submitOrder.Customer;
        myOrderTotal.BillAddress = myOrderPojo.submitOrder.BillAddress;
        myOrderTotal.ShipAddress = myOrderPojo.submitOrder.ShipAddress;
        // Assigns the same list rather than a copy, and sends every item, including those with
        // zero quantity.
        myOrderTotal.Items = myOrderPojo.submitOrder.Items;
        return new Gson().toJson(myOrderTotal);
    }

    public static String getJsonCalculateOrder(OrderPojo myOrderPojo) {
        // The SubmitOrder's Customer must be set, because its first and last names are read
        // directly.
        CalculateOrder calculateOrder = new CalculateOrder();
        calculateOrder.orderItems = getOrderItems(myOrderPojo.submitOrder.Items);
        calculateOrder.shippingAddress = myOrderPojo.submitOrder.ShipAddress;
        calculateOrder.shipMethod = myOrderPojo.submitOrder.ShipMethod;
        calculateOrder.CorporateID = myOrderPojo.submitOrder.CorporateId;
        calculateOrder.FirstName = myOrderPojo.submitOrder.Customer.FirstName;
        calculateOrder.LastName = myOrderPojo.submitOrder.Customer.LastName;
        calculateOrder.PriceType = myOrderPojo.submitOrder.PriceType;


        CalculateOrderPOJO myOrderCalculateOrderPOJO = new CalculateOrderPOJO();
        myOrderCalculateOrderPOJO.setOrder(calculateOrder);
        return new Gson().toJson(myOrderCalculateOrderPOJO);
    }

    /**
     * Keeps only lines with a positive quantity and copies their sku and qty; for example,
     * quantities 2, 0 and -1 yield one entry. The list must not be null, and an empty list gives
     * an empty result.
     */
    public static List<CalculateOrderItem> getOrderItems(List<OrderItem> items) {
        List<CalculateOrderItem> orderItem = new ArrayList<>();
        for (OrderItem item : items) {
            if (item.Qty > 0) {
                CalculateOrderItem calculateOrderItem = new CalculateOrderItem();
                calculateOrderItem.sku = item.Sku;
                calculateOrderItem.qty = item.Qty;
                orderItem.add(calculateOrderItem);
            }
        }
        return orderItem;
    }
}
