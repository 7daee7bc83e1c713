/*
 * Replacement platform server, network builder messages: the enrollment (address and enrollee
 * validation, leads, ZIP lookup, order calculation, payer, submit), the member order (member search,
 * address check, totals, submit) and the ProPay card tokenisation endpoint (stand-in for ProPay).
 * It answers from the request and from stubs/server/data/networkbuilder: zips.json (ZIP table),
 * leads.json, members.json, prices.json (price, PV, UV and stock by price type and SKU) and
 * rules.json (tax percent by state, shipping methods and their cost, free shipping threshold).
 * Enrolled members, orders, payers and card tokens are kept in memory.
 */
package com.nordenia.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.nordenia.stubs.server.PlatformServer.luhn;
import static com.nordenia.stubs.server.PlatformServer.round;
import static com.nordenia.stubs.server.PlatformServer.text;

public final class NetworkBuilderHandlers {

    private final JsonArray zips;
    private final JsonArray leads;
    private final JsonArray members;
    private final JsonObject prices;
    private final JsonObject rules;
    private final Map<String, String> payers = new HashMap<String, String>();
    private final Set<String> tokens = new HashSet<String>();
    private int nextId = 1001;

    private NetworkBuilderHandlers(PlatformServer server) throws Exception {
        zips = read(server, "zips.json").getAsJsonArray();
        leads = read(server, "leads.json").getAsJsonArray();
        members = read(server, "members.json").getAsJsonArray();
        prices = read(server, "prices.json").getAsJsonObject();
        rules = read(server, "rules.json").getAsJsonObject();
    }

    private static JsonElement read(PlatformServer server, String name) throws Exception {
        File file = server.dataFile("networkbuilder/" + name);
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return new JsonParser().parse(reader);
        } finally {
            reader.close();
        }
    }

    /** The handler of one message type. */
    private interface Handler {
        JsonObject handle(JsonObject request);
    }

    public static void register(PlatformServer server) {
        final NetworkBuilderHandlers nb;
        try {
            nb = new NetworkBuilderHandlers(server);
        } catch (Exception e) {
            throw new IllegalStateException("network builder data: " + e, e);
        }
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.validateEnrollee(r);
            }
        }, "ValidateEnrollee", "PPValidateEnrollee");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.verifyAddresses(r);
            }
        }, "PPVerifyAddress");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.verifyAddressList(r);
            }
        }, "VerifyAddress");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.lookupLeads(r);
            }
        }, "LookupLeads", "PPLookupLeads");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.zipLookup(r);
            }
        }, "PPZipLookup");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.calculateEnroll(r, false);
            }
        }, "CalculateEnroll");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.calculateEnroll(r, true);
            }
        }, "PPCalculateEnroll");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.payerInfo(r);
            }
        }, "NBGetPayerInfo");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.submitEnroll(r, false);
            }
        }, "SubmitEnroll");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.submitEnroll(r, true);
            }
        }, "PPSubmitEnroll");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.searchMember(r);
            }
        }, "SearchMember", "PPSearchMember");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.totals(r);
            }
        }, "PPGetTotals");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.calculateOrder(r);
            }
        }, "CalculateOrder");
        on(server, nb, new Handler() {
            public JsonObject handle(JsonObject r) {
                return nb.submitOrder(r);
            }
        }, "SubmitOrder", "PPSubmitOrder");
        server.route("/propay/tokens", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject reply;
                synchronized (nb) {
                    reply = nb.tokenise(new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(),
                            "UTF-8")).getAsJsonObject());
                }
                byte[] body = reply.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    private static void on(PlatformServer server, final NetworkBuilderHandlers nb, final Handler handler,
            String... types) {
        for (String type : types) {
            server.register(type, new MessageHandler() {
                @Override
                public JsonObject handle(JsonObject message, PlatformServer server) {
                    synchronized (nb) {
                        return handler.handle(message);
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------- addresses

    /** The ZIP table's rows of a ZIP. */
    private JsonArray zipRows(String zip) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : zips) {
            if (text(row.getAsJsonObject(), "Zip").equals(zip)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Checks an address against the ZIP table: the ZIP must be known and the state, when given,
     * must be the ZIP's. Returns the error message, or null when the address is valid.
     */
    private String addressError(JsonObject address) {
        if (address == null || text(address, "Address1").isEmpty()) {
            return "The street is required";
        }
        JsonArray rows = zipRows(text(address, "Zip"));
        if (rows.size() == 0) {
            return "ZIP " + text(address, "Zip") + " not found";
        }
        String state = text(address, "State");
        if (!state.isEmpty() && !state.equalsIgnoreCase(text(rows.get(0).getAsJsonObject(), "State"))) {
            return "ZIP " + text(address, "Zip") + " is not in " + state;
        }
        return null;
    }

    /** The address with city, state and county of its ZIP (the row of the city given, else the first). */
    private JsonObject normalized(JsonObject address) {
        JsonArray rows = zipRows(text(address, "Zip"));
        JsonObject row = rows.get(0).getAsJsonObject();
        for (JsonElement candidate : rows) {
            if (text(candidate.getAsJsonObject(), "City").equalsIgnoreCase(text(address, "City"))) {
                row = candidate.getAsJsonObject();
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("Address1", text(address, "Address1"));
        result.addProperty("Address2", text(address, "Address2"));
        result.addProperty("City", text(row, "City"));
        result.addProperty("State", text(row, "State"));
        result.addProperty("County", text(row, "County"));
        result.addProperty("Zip", text(row, "Zip"));
        result.addProperty("Country", "USA");
        return result;
    }

    /** One entry of a ResultAddr list: the corrected address, or Invalid with the error. */
    private JsonObject resultAddr(String id, JsonObject address) {
        JsonObject result = new JsonObject();
        result.addProperty("Id", id);
        String error = addressError(address);
        if (error == null) {
            result.add("Address", normalized(address));
            result.addProperty("ValidationStatus", "Valid");
            result.addProperty("ErrorCode", "");
            result.addProperty("Message", "");
        } else {
            result.addProperty("ValidationStatus", "Invalid");
            result.addProperty("ErrorCode", "A01");
            result.addProperty("Message", error);
        }
        return result;
    }

    /** {"Addresses":{"ShipAddress":A,"BillAddress":B}}: a Result per address only when it fails. */
    JsonObject verifyAddresses(JsonObject request) {
        JsonObject addresses = object(request, "Addresses");
        JsonObject replyAddresses = new JsonObject();
        JsonArray resultAddr = new JsonArray();
        String[][] kinds = {{"ShipAddress", "ShippingAddress"}, {"BillAddress", "BillingAddress"}};
        for (String[] kind : kinds) {
            JsonObject address = object(addresses, kind[0]);
            JsonObject verified = new JsonObject();
            if (address != null) {
                String error = addressError(address);
                if (error != null) {
                    JsonObject result = new JsonObject();
                    result.addProperty("Message", error);
                    verified.add("Result", result);
                }
                resultAddr.add(resultAddr(kind[1], address));
            }
            replyAddresses.add(kind[0], verified);
        }
        JsonObject reply = new JsonObject();
        reply.add("Addresses", replyAddresses);
        reply.add("ResultAddr", resultAddr);
        reply.add("ResponseStatus", status("", ""));
        return reply;
    }

    /** {"Addresses":[{"Id","Address"}...]}: the results in the order of the request. */
    JsonObject verifyAddressList(JsonObject request) {
        JsonArray resultAddr = new JsonArray();
        for (JsonElement entry : request.getAsJsonArray("Addresses")) {
            JsonObject item = entry.getAsJsonObject();
            resultAddr.add(resultAddr(text(item, "Id"), object(item, "Address")));
        }
        JsonObject reply = new JsonObject();
        reply.add("ResultAddr", resultAddr);
        reply.add("ResponseStatus", status("", ""));
        return reply;
    }

    /**
     * The enrollee needs first and last name and an email no member has; the shipping and mailing
     * addresses come back checked and corrected.
     */
    JsonObject validateEnrollee(JsonObject request) {
        JsonObject consultant = object(request, "Consultant");
        JsonArray resultAddr = new JsonArray();
        resultAddr.add(resultAddr("ShipAddress", object(consultant, "ShipAddress")));
        resultAddr.add(resultAddr("MailAddress", object(consultant, "MailAddress")));
        JsonObject reply = new JsonObject();
        reply.add("ResultAddr", resultAddr);
        String email = text(consultant, "Email");
        if (text(consultant, "FirstName").isEmpty() || text(consultant, "LastName").isEmpty()) {
            reply.add("ResponseStatus", status("2001", "First and last name are required"));
        } else if (member("Email", email) != null) {
            reply.add("ResponseStatus", status("2001", "A member with the email " + email + " exists"));
        } else {
            reply.add("ResponseStatus", status("", ""));
        }
        return reply;
    }

    JsonObject zipLookup(JsonObject request) {
        JsonArray blocks = new JsonArray();
        for (JsonElement row : zipRows(text(request, "Zip"))) {
            JsonObject block = new JsonObject();
            block.addProperty("City", text(row.getAsJsonObject(), "City"));
            block.addProperty("State", text(row.getAsJsonObject(), "State"));
            block.addProperty("County", text(row.getAsJsonObject(), "County"));
            blocks.add(block);
        }
        JsonObject reply = new JsonObject();
        if (blocks.size() == 0) {
            JsonObject error = new JsonObject();
            error.addProperty("Message", "ZIP " + text(request, "Zip") + " not found");
            reply.add("Error", error);
        }
        reply.add("ZipBlocks", blocks);
        return reply;
    }

    JsonObject lookupLeads(JsonObject request) {
        JsonArray found = new JsonArray();
        for (JsonElement lead : leads) {
            if (text(lead.getAsJsonObject(), "SponsorId").equals(text(request, "SponsorId"))) {
                found.add(lead);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("Leads", found);
        return reply;
    }

    // ---------------------------------------------------------------- orders

    private JsonArray shippingMethods() {
        JsonArray methods = new JsonArray();
        for (Map.Entry<String, JsonElement> method : rules.getAsJsonObject("Shipping").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("ShipMethodId", method.getKey());
            item.addProperty("Description", text(method.getValue().getAsJsonObject(), "Description"));
            methods.add(item);
        }
        return methods;
    }

    /**
     * Prices the lines at the price type, and totals them: tax at the rate of the shipping state,
     * shipping by method (free above the threshold). An order without lines or with an unknown SKU
     * comes back with an error status and no total.
     */
    private JsonObject calculate(JsonArray lines, String priceType, String shipMethod, JsonObject shipAddress) {
        JsonObject order = new JsonObject();
        JsonArray items = new JsonArray();
        JsonObject priceList = prices.has(priceType) ? prices.getAsJsonObject(priceType) : null;
        double subtotal = 0, pv = 0, uv = 0;
        for (JsonElement element : lines == null ? new JsonArray() : lines) {
            JsonObject line = element.getAsJsonObject();
            String sku = line.has("Sku") ? text(line, "Sku") : text(line, "sku");
            int qty = line.has("Qty") ? line.get("Qty").getAsInt() : line.get("qty").getAsInt();
            if (qty <= 0) {
                continue;
            }
            if (priceList == null || !priceList.has(sku)) {
                order.add("OrderItems", new JsonArray());
                order.add("ResponseStatus", status("1001", "Item " + sku + " is not sold at price type " + priceType));
                return order;
            }
            JsonObject price = priceList.getAsJsonObject(sku);
            int stock = price.get("Stock").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("Sku", sku);
            item.addProperty("Description", text(price, "Description"));
            item.addProperty("Qty", qty);
            item.addProperty("Price", price.get("Price").getAsDouble());
            item.addProperty("PV", price.get("PV").getAsDouble());
            item.addProperty("UV", price.get("UV").getAsDouble());
            item.addProperty("AvailQty", Math.min(qty, stock));
            item.addProperty("BkOdrQty", Math.max(0, qty - stock));
            items.add(item);
            subtotal += qty * price.get("Price").getAsDouble();
            pv += qty * price.get("PV").getAsDouble();
            uv += qty * price.get("UV").getAsDouble();
        }
        order.add("OrderItems", items);
        if (items.size() == 0) {
            order.add("ResponseStatus", status("2001", "The order has no items"));
            return order;
        }
        JsonObject shipping = rules.getAsJsonObject("Shipping");
        if (shipMethod == null || !shipping.has(shipMethod)) {
            shipMethod = shipping.entrySet().iterator().next().getKey();
        }
        double shipCost = subtotal >= rules.get("FreeShippingOver").getAsDouble() ? 0
                : shipping.getAsJsonObject(shipMethod).get("Cost").getAsDouble();
        JsonObject taxes = rules.getAsJsonObject("TaxPercent");
        String state = shipAddress == null ? "" : text(shipAddress, "State").toUpperCase();
        double taxPercent = (taxes.has(state) ? taxes.get(state) : taxes.get("default")).getAsDouble();
        double tax = round(subtotal * taxPercent / 100);
        JsonObject total = new JsonObject();
        total.addProperty("SubtotalAmount", round(subtotal));
        total.addProperty("TaxPercent", taxPercent);
        total.addProperty("TaxAmount", tax);
        total.addProperty("ShippingCost", shipCost);
        total.addProperty("TotalAmount", round(subtotal + tax + shipCost));
        total.addProperty("TotalPV", round(pv));
        total.addProperty("TotalUV", round(uv));
        order.add("OrderTotal", total);
        order.addProperty("ShipMethod", shipMethod);
        order.add("ResponseStatus", status("", ""));
        return order;
    }

    private JsonObject calculate(JsonObject order, JsonObject shipAddress) {
        return calculate(order == null ? null : order.getAsJsonArray("OrderItems"), text(order, "PriceType"),
                text(order, "ShipMethod"), shipAddress);
    }

    /**
     * Both orders of an enrollment, each with its status; the autoship order without lines has
     * zero totals. The PP variant adds cart ids and the shipping methods, and answers the autoship
     * order only when it was sent.
     */
    JsonObject calculateEnroll(JsonObject request, boolean pp) {
        JsonObject shipAddress = object(object(request, "Consultant"), "ShipAddress");
        JsonObject initial = calculate(object(request, "InitialOrder"), shipAddress);
        JsonObject reply = new JsonObject();
        reply.add("InitialOrder", initial);
        JsonObject autoshipRequest = object(request, "AutoshipOrder");
        JsonObject autoship = null;
        if (autoshipRequest != null && autoshipRequest.has("OrderItems")
                && autoshipRequest.getAsJsonArray("OrderItems").size() > 0) {
            if (!autoshipRequest.has("PriceType")) {
                autoshipRequest.addProperty("PriceType", text(object(request, "InitialOrder"), "PriceType"));
            }
            autoship = calculate(autoshipRequest, shipAddress);
        } else if (!pp || autoshipRequest != null) {
            autoship = new JsonObject();
            autoship.add("OrderItems", new JsonArray());
            autoship.add("ResponseStatus", status("", ""));
        }
        if (pp) {
            initial.addProperty("CartID", "C" + nextId++);
            initial.add("ShippingMethods", shippingMethods());
            if (autoship != null) {
                autoship.addProperty("CartID", "C" + nextId++);
            }
        }
        if (autoship != null) {
            reply.add("AutoshipOrder", autoship);
        }
        return reply;
    }

    /** The payer id of a name, the same for the same name. */
    JsonObject payerInfo(JsonObject request) {
        String name = text(request, "firstName") + "|" + text(request, "middleName") + "|" + text(request, "lastName");
        if (!payers.containsKey(name)) {
            payers.put(name, "PY" + nextId++);
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("PayerId", payers.get(name));
        payment.add("Cards", new JsonArray());
        return payment;
    }

    /**
     * Creates the member with the initial order. The card must carry a token this server issued
     * (PP: a card number that passes the Luhn check); the initial order must calculate.
     */
    JsonObject submitEnroll(JsonObject request, boolean pp) {
        JsonObject consultant = object(request, "Consultant");
        JsonObject reply = new JsonObject();
        JsonObject replyConsultant = new JsonObject();
        JsonObject replyPayment = new JsonObject();
        reply.add("Consultant", replyConsultant);
        reply.add("Payment", replyPayment);
        JsonObject card = null;
        JsonObject payment = object(request, "Payment");
        if (payment != null && payment.has("Cards") && payment.getAsJsonArray("Cards").size() > 0) {
            card = payment.getAsJsonArray("Cards").get(0).getAsJsonObject();
        }
        JsonObject initial = calculate(object(request, "InitialOrder"), object(consultant, "ShipAddress"));
        String orderError = text(object(initial, "ResponseStatus"), "Message");
        if (text(consultant, "FirstName").isEmpty() || text(consultant, "LastName").isEmpty()) {
            replyConsultant.add("ResponseStatus", status("2001", "First and last name are required"));
        } else if (!orderError.isEmpty()) {
            replyConsultant.add("ResponseStatus", status("2001", orderError));
        } else if (card == null || (pp ? !luhn(text(card, "Number")) : !tokens.contains(text(card, "Token")))) {
            replyPayment.add("ResponseStatus", status("3001", "The card was declined"));
        } else {
            String memberId = "M" + nextId++;
            JsonObject member = new JsonObject();
            for (String key : new String[]{"FirstName", "LastName", "Email", "Phone", "MemberType", "SponsorID"}) {
                member.addProperty(key, text(consultant, key));
            }
            member.addProperty("MemberId", memberId);
            member.add("ShipAddress", object(consultant, "ShipAddress"));
            member.add("BillAddress", object(consultant, "BillAddress"));
            members.add(member);
            replyConsultant.addProperty("MemberId", memberId);
            replyConsultant.addProperty("FirstName", text(consultant, "FirstName"));
            replyConsultant.addProperty("LastName", text(consultant, "LastName"));
            JsonObject sponsor = member("MemberId", text(consultant, "SponsorID"));
            replyConsultant.addProperty("EnrollerFirstName", sponsor == null ? "" : text(sponsor, "FirstName"));
            replyConsultant.addProperty("EnrollerLastName", sponsor == null ? "" : text(sponsor, "LastName"));
            replyConsultant.add("ResponseStatus", status("", ""));
            replyPayment.add("ResponseStatus", status("", ""));
            reply.add("InitialOrder", initial);
        }
        return reply;
    }

    private JsonObject member(String key, String value) {
        for (JsonElement member : members) {
            if (!value.isEmpty() && text(member.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    /** A member as a Consumer: every address field present. */
    private static JsonObject consumer(JsonObject member) {
        JsonObject consumer = member.deepCopy();
        for (String kind : new String[]{"ShipAddress", "BillAddress"}) {
            JsonObject address = object(member, kind);
            JsonObject full = new JsonObject();
            for (String key : new String[]{"Address1", "Address2", "City", "State", "County", "Zip", "Country"}) {
                full.addProperty(key, text(address, key));
            }
            consumer.add(kind, full);
        }
        return consumer;
    }

    /**
     * Members whose names (starting with), email and phone match what is given; with nothing
     * given, the member placing the order (CorporateId).
     */
    JsonObject searchMember(JsonObject request) {
        JsonArray found = new JsonArray();
        String[] keys = {"FirstName", "LastName", "Email", "Phone", "MemberId"};
        boolean any = false;
        for (String key : keys) {
            any |= !text(request, key).isEmpty();
        }
        for (JsonElement element : members) {
            JsonObject member = element.getAsJsonObject();
            boolean match = true;
            if (any) {
                for (String key : keys) {
                    String wanted = text(request, key).toLowerCase();
                    match &= text(member, key).toLowerCase().startsWith(wanted);
                }
            } else {
                match = text(member, "MemberId").equals(text(request, "CorporateId"));
            }
            if (match) {
                found.add(consumer(member));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("Members", found);
        reply.add("ResponseStatus", status("", ""));
        return reply;
    }

    /** PPGetTotals: the lines priced and the order's totals, or an Error. */
    JsonObject totals(JsonObject request) {
        JsonObject order = calculate(request.getAsJsonArray("Items"), text(request, "PriceType"),
                text(request, "ShipMethod"), object(request, "ShipAddress"));
        JsonObject reply = new JsonObject();
        String error = text(object(order, "ResponseStatus"), "Message");
        if (!error.isEmpty()) {
            JsonObject errorObject = new JsonObject();
            errorObject.addProperty("Message", error);
            reply.add("Error", errorObject);
            return reply;
        }
        JsonObject total = object(order, "OrderTotal");
        reply.add("Items", order.getAsJsonArray("OrderItems"));
        reply.add("ShippingMethods", shippingMethods());
        reply.addProperty("TaxAmount", total.get("TaxAmount").getAsDouble());
        reply.addProperty("TaxPercent", total.get("TaxPercent").getAsDouble());
        reply.addProperty("SubtotalAmount", total.get("SubtotalAmount").getAsDouble());
        reply.addProperty("ShipCost", total.get("ShippingCost").getAsDouble());
        reply.addProperty("TotalPV", total.get("TotalPV").getAsDouble());
        reply.addProperty("TotalAmount", total.get("TotalAmount").getAsDouble());
        reply.addProperty("Discount", 0);
        reply.addProperty("OrderId", text(request, "OrderId"));
        return reply;
    }

    /** CalculateOrder: {"order":{orderItems,shippingAddress,shipMethod,PriceType,...}}. */
    JsonObject calculateOrder(JsonObject request) {
        JsonObject order = object(request, "order");
        JsonObject reply = new JsonObject();
        reply.add("order", calculate(order.getAsJsonArray("orderItems"), text(order, "PriceType"),
                text(order, "shipMethod"), object(order, "shippingAddress")));
        return reply;
    }

    /** Places an order (SubmitOrder body): it must calculate; the reply carries the new OrderID. */
    JsonObject submitOrder(JsonObject request) {
        JsonObject order = calculate(request.getAsJsonArray("Items"), text(request, "PriceType"),
                text(request, "ShipMethod"), object(request, "ShipAddress"));
        JsonObject status = object(order, "ResponseStatus");
        if (text(status, "Message").isEmpty()) {
            order.addProperty("OrderID", "O" + nextId++);
        }
        JsonObject payment = new JsonObject();
        payment.add("ResponseStatus", status);
        order.add("Payment", payment);
        return order;
    }

    // ---------------------------------------------------------------- ProPay

    /**
     * ProPay stand-in: tokenises a card posted as JSON (cardNumber, expMonth, expYear, cvv): a
     * number that passes the Luhn check, a month 1-12, an expiry not past and a CVV of 3-4 digits
     * give resultCode "00" and a new paymentMethodId; anything else resultCode "58".
     */
    JsonObject tokenise(JsonObject request) {
        JsonObject reply = new JsonObject();
        String month = text(request, "expMonth");
        String year = text(request, "expYear");
        java.util.Calendar now = java.util.Calendar.getInstance();
        boolean valid = luhn(text(request, "cardNumber")) && month.matches("0?[1-9]|1[0-2]")
                && year.matches("\\d{4}") && text(request, "cvv").matches("\\d{3,4}")
                && Integer.parseInt(year) * 12 + Integer.parseInt(month)
                >= now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH) + 1;
        if (valid) {
            String token = "PM" + nextId++;
            tokens.add(token);
            reply.addProperty("resultCode", "00");
            reply.addProperty("paymentMethodId", token);
        } else {
            reply.addProperty("resultCode", "58");
            reply.addProperty("resultMessage", "Invalid card");
        }
        return reply;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject status(String code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("ErrorCode", code);
        status.addProperty("Message", message);
        return status;
    }

    private static JsonObject object(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).isJsonObject() ? object.getAsJsonObject(key) : null;
    }
}
