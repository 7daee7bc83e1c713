/*
 * Builds the JSON strings used by the checkout flow. getJsonItems and getJsonCartNew assemble cart
 * data by hand as JsonObject trees keyed by the constants below: an order holding OrderItems, plus
 * a totals block. getJsonTotals, getSubmitOrder and getJsonAddress instead copy fields from a
 * CheckOutPojo into request entities and serialize them with a plain Gson. Of these, only
 * getSubmitOrder also writes into the CheckOutPojo it is given.
 */
package com.nordenia.partyplanning.core.checkout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordenia.gateway.optimal.entity.Response;
import com.nordenia.partyplanning.core.checkout.adapter.CheckOutCardInfoAdapter;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.core.entity.Addresses;
import com.nordenia.partyplanning.core.entity.Card;
import com.nordenia.partyplanning.core.entity.Cash;
import com.nordenia.partyplanning.core.entity.Payment;
import com.nordenia.partyplanning.core.entity.SubmitOrder;
import com.nordenia.partyplanning.core.entity.VerifyAddresses;
import com.nordenia.stencil.lib.core.catalogs.entity.ProductItem;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.ItemCatalog;

import java.util.ArrayList;
import java.util.List;

public class JsonExtraData {

    // Ordenes
    public static final String ORDER_TYPE = "SingleOrder";
    /**
     * Any partyId other than "0" gives a party order; for example, "17" gives "PartyOrder".
     */
    public static final String ORDER_TYPE_PARTY = "PartyOrder";
    // Header de objeto total
    public static final String PARTY_ID = "partyId";
    public static final String CART_ID = "cartId";
    // Header objeto order
    public static final String ORDER = "order";
    public static final String ITEMS = "OrderItems";
    // Header objeto totals
    public static final String TOTALS = "totals";
    public static final String TOTAL = "total";
    public static final String SUBTOTAL = "subtotal";
    // Objetos para detalle de catálogo
    public static final String SKU = "Sku";
    public static final String QUANTITY = "Qty";
    public static final String DESCRIPTION = "Description";
    public static final String PRICE = "Price";
    public static final String PATH = "Path";
    public static final String PV = "PV";
    public static final String QV = "QV";
    public static final String AVAILQTY = "AvailQty";
    public static final String BKODRQTY = "BkOdrQty";

    /**
     * A null cartItems gives an empty OrderItems array and a subtotal of 0, and total is always
     * 0.0. Price is written from originPrice, while the subtotal adds qty × price; for example,
     * qty "2" and price "4.50" add 9.0. A non-numeric string makes Double.parseDouble throw
     * NumberFormatException.
     */
    public static String getJsonItems(List<ProductItem> cartItems, String partyId, String cartId) {


        JsonObject json = new JsonObject();
        json.addProperty(PARTY_ID, partyId);
        json.addProperty(CART_ID, cartId);

        JsonObject orderJson = new JsonObject();
        double subTotal = 0d;
        JsonArray orderItemsJsonArray = new JsonArray();
        if (cartItems != null) {
            for (ProductItem cartItem : cartItems) {
                JsonObject orderItemJson = new JsonObject();
                orderItemJson.addProperty(SKU, cartItem.sku);
                orderItemJson.addProperty(QUANTITY, cartItem.qty);
                orderItemJson.addProperty(DESCRIPTION, cartItem.title);
                // Server-side figures start at 0; updateProducts in the summary screen fills them
                // in from the totals reply.
                orderItemJson.addProperty(PV, 0);
                orderItemJson.addProperty(AVAILQTY, 0);
                orderItemJson.addProperty(QV, 0);
                orderItemJson.addProperty(BKODRQTY, 0);

                orderItemJson.addProperty(PRICE, Double.parseDouble(cartItem.originPrice));
                orderItemJson.addProperty(PATH, cartItem.drawablePath);

                orderItemsJsonArray.add(orderItemJson);

                subTotal += (Double.parseDouble(cartItem.qty) * Double.parseDouble(cartItem.price));
            }
        }
        orderJson.add(ITEMS, orderItemsJsonArray);
        json.add(ORDER, orderJson);

        JsonObject totalsJson = new JsonObject();
        totalsJson.addProperty(TOTAL, 0.0);
        totalsJson.addProperty(SUBTOTAL, subTotal);

        json.add(TOTALS, totalsJson);

        return json.toString();
    }

    /**
     * Same layout as getJsonItems, but for a single catalog item with quantity 1, so the subtotal
     * is just its price. A null item gives an empty order and a subtotal of 0.
     */
    public static String getJsonCartNew(ItemCatalog itemCatalog, String partyId, String cartId) {

        JsonObject json = new JsonObject();
        json.addProperty(PARTY_ID, partyId);
        json.addProperty(CART_ID, cartId);

        JsonObject orderJson = new JsonObject();
        double subTotal = 0d;
        JsonArray orderItemsJsonArray = new JsonArray();
        if (itemCatalog != null) {
            JsonObject orderItemJson = new JsonObject();
            orderItemJson.addProperty(SKU, itemCatalog.getSkuItem());
            orderItemJson.addProperty(DESCRIPTION, itemCatalog.getNameItem());
            orderItemJson.addProperty(QUANTITY, 1);
            orderItemJson.addProperty(PV, 0);
            orderItemJson.addProperty(AVAILQTY, 0);
            orderItemJson.addProperty(QV, 0);
            orderItemJson.addProperty(BKODRQTY, 0);
            orderItemJson.addProperty(PRICE, Double.parseDouble(itemCatalog.getPriceItem()));
            orderItemJson.addProperty(PATH, itemCatalog.getPathImageItem());
            orderItemsJsonArray.add(orderItemJson);
            subTotal = Double.parseDouble(itemCatalog.getPriceItem());
        }
        orderJson.add(ITEMS, orderItemsJsonArray);
        json.add(ORDER, orderJson);

        JsonObject totalsJson = new JsonObject();
        totalsJson.addProperty(TOTAL, 0.0);
        totalsJson.addProperty(SUBTOTAL, subTotal);
        json.add(TOTALS, totalsJson);

        return json.toString();
    }

    public static String getJsonTotals(CheckOutPojo data) {

        CheckOutTotals party = new CheckOutTotals();
        party.OrderId = data.order.OrderID;
        party.CorporateId = data.Customer.EnrollerID;
        party.OrderType = data.partyId.equals("0") ? ORDER_TYPE : ORDER_TYPE_PARTY;
        party.PartyId = data.partyId;
        // HostId is the party's host (hostId), here and in getSubmitOrder, not the buyer.
        party.HostId = data.hostId;
        party.ShipMethod = data.ShipMethod;
        party.PriceType = data.Customer.MemberType;
        party.Customer = data.Customer;
        party.BillAddress = data.Customer.BillAddress;
        party.ShipAddress = data.Customer.ShipAddress;
        party.Items = data.order.OrderItems;
        party.Specials = data.order.Specials;
        party.OrgUnit = data.Customer.OrgUnit;

        Gson gson = new Gson();
        return gson.toJson(party);
    }

    /**
     * Changes data in place: it creates any missing submitOrder, Payment or Cash, replaces
     * Payment.Cards and copies the order fields, so the filled SubmitOrder stays on data after the
     * call.
     */
    public static String getSubmitOrder(CheckOutPojo data, CheckOutCardInfoAdapter cardInfoAdapter, List<Response> mResponsesAuth) {

        List<Card> cards = new ArrayList<>();

        if (data.submitOrder == null) {
            data.submitOrder = new SubmitOrder();
        }
        if (data.submitOrder.Payment == null) {
            data.submitOrder.Payment = new Payment();
        }
        if (data.submitOrder.Payment.Cash == null) {
            data.submitOrder.Payment.Cash = new Cash();
        }

        // Cards and auth responses are paired by index: card i gets response i's id as its
        // CapturedResult. mResponsesAuth therefore needs at least as many entries as there are
        // cards, or get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < cardInfoAdapter.getCards().size(); i++) {
            Card card = cardInfoAdapter.getCards().get(i);
            card.CapturedResult = mResponsesAuth.get(i).id;
            cards.add(card);
        }
        data.submitOrder.Payment.Cards = cards;

        // submit
        data.submitOrder.OrderId = data.order.OrderID;
        data.submitOrder.CorporateId = data.Customer.EnrollerID;
        // Same order fields as getJsonTotals, except that Specials are not copied here.
        data.submitOrder.OrderType = data.partyId.equals("0") ? ORDER_TYPE : ORDER_TYPE_PARTY;
        data.submitOrder.PartyId = data.partyId;
        data.submitOrder.HostId = data.hostId;
        data.submitOrder.ShipMethod = data.ShipMethod;
        data.submitOrder.PriceType = data.Customer.MemberType;
        data.submitOrder.OrgUnit = data.Customer.OrgUnit;
        data.submitOrder.Customer = data.Customer;
        data.submitOrder.BillAddress = data.Customer.BillAddress;
        data.submitOrder.ShipAddress = data.Customer.ShipAddress;
        data.submitOrder.Items = data.order.OrderItems;

        Gson gson = new Gson();
        return gson.toJson(data.submitOrder);
    }

    public static String getJsonAddress(CheckOutPojo data) {

        // Wraps only the customer's ship and bill addresses in a VerifyAddresses body.
        VerifyAddresses verifyAddress = new VerifyAddresses();
        verifyAddress.Addresses = new Addresses();
        verifyAddress.Addresses.ShipAddress = data.Customer.ShipAddress;
        verifyAddress.Addresses.BillAddress = data.Customer.BillAddress;

        Gson gson = new Gson();
        return gson.toJson(verifyAddress);
    }
}
