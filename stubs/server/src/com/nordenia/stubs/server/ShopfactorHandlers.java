/*
 * Replacement platform server, shopfactor messages (PPGetAffiliate, ConfirmationCode,
 * AnonymousResetPin, AnonymousNamed, and the shopper orders of PPGetTotals / PPSubmitOrder), and a
 * stand-in for the iPayment card gateway (route /ipayment: AddRecurringCreditCard and
 * ProcessCreditCard, told apart by their parameters, answered in XML).
 * Data: data/affiliates/affiliates.json (schools and their merchant credentials) and
 * data/shopfactor/shopfactor.json (tax percent, shipping by freight program).
 * Confirmation codes, named shoppers, orders and card tokens are kept in memory.
 */
package com.nordenia.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import static com.nordenia.stubs.server.PlatformServer.luhn;
import static com.nordenia.stubs.server.PlatformServer.round;
import static com.nordenia.stubs.server.PlatformServer.text;

public final class ShopfactorHandlers {

    private final PlatformServer server;
    private final JsonObject rules;
    private final List<JsonObject> shoppers = new ArrayList<JsonObject>();
    private final Map<String, String> confirmationCodes = new HashMap<String, String>();
    private final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> cards = new HashMap<String, JsonObject>();
    private final Random random = new Random();
    private int nextId = 5001;

    private ShopfactorHandlers(PlatformServer server) throws IOException {
        this.server = server;
        try (Reader in = new InputStreamReader(new FileInputStream(server.dataFile("shopfactor/shopfactor.json")), "UTF-8")) {
            rules = JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The handler of one message type. */
    private interface Handler {
        JsonObject handle(JsonObject request) throws Exception;
    }

    public static void register(final PlatformServer server) {
        final ShopfactorHandlers sf;
        try {
            sf = new ShopfactorHandlers(server);
        } catch (IOException e) {
            throw new IllegalStateException("shopfactor data: " + e, e);
        }
        on(server, sf, "PPGetAffiliate", new Handler() {
            public JsonObject handle(JsonObject r) throws Exception {
                return sf.affiliate(r);
            }
        });
        on(server, sf, "ConfirmationCode", new Handler() {
            public JsonObject handle(JsonObject r) {
                return sf.confirmationCode(r);
            }
        });
        on(server, sf, "AnonymousResetPin", new Handler() {
            public JsonObject handle(JsonObject r) throws Exception {
                return sf.resetPin(r);
            }
        });
        on(server, sf, "AnonymousNamed", new Handler() {
            public JsonObject handle(JsonObject r) {
                return sf.named(r);
            }
        });
        // A shopper's order names its school in OrgUnit; any other order stays with the handler
        // registered before (the network builder's).
        final MessageHandler totals = server.handler("PPGetTotals");
        final MessageHandler submit = server.handler("PPSubmitOrder");
        server.register("PPGetTotals", new MessageHandler() {
            @Override
            public JsonObject handle(JsonObject message, PlatformServer s) throws Exception {
                if (sf.school(text(message, "OrgUnit")) == null && totals != null) return totals.handle(message, s);
                synchronized (sf) {
                    return sf.totals(message);
                }
            }
        });
        server.register("PPSubmitOrder", new MessageHandler() {
            @Override
            public JsonObject handle(JsonObject message, PlatformServer s) throws Exception {
                if (sf.school(text(message, "OrgUnit")) == null && submit != null) return submit.handle(message, s);
                synchronized (sf) {
                    return sf.submitOrder(message);
                }
            }
        });
        server.route("/ipayment", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String xml;
                synchronized (sf) {
                    // The app appends the parameters to the address setting; without a "?" in it they
                    // follow the path.
                    String raw = exchange.getRequestURI().getRawQuery();
                    xml = sf.gateway(query(raw != null ? raw : exchange.getRequestURI().getRawPath().substring("/ipayment".length())));
                }
                byte[] body = xml.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    private static void on(PlatformServer server, final ShopfactorHandlers sf, String type, final Handler handler) {
        server.register(type, new MessageHandler() {
            @Override
            public JsonObject handle(JsonObject message, PlatformServer s) throws Exception {
                synchronized (sf) {
                    return handler.handle(message);
                }
            }
        });
    }

    // ---------------------------------------------------------------- schools

    /** The affiliate (school) of that id, or null. */
    JsonObject school(String id) throws IOException {
        for (JsonElement a : AffiliateRoutes.affiliates(server).getAsJsonArray("Affiliates")) {
            if (text(a.getAsJsonObject(), "Id").equals(id)) return a.getAsJsonObject();
        }
        return null;
    }

    /** PPGetAffiliate {"AffiliateId"}: {"Affiliates":[that school]}; an unknown id is refused. */
    JsonObject affiliate(JsonObject request) throws Exception {
        JsonObject school = school(text(request, "AffiliateId"));
        if (school == null) throw new Exception("No school has the id " + text(request, "AffiliateId"));
        JsonArray list = new JsonArray();
        list.add(school);
        JsonObject reply = new JsonObject();
        reply.add("Affiliates", list);
        return reply;
    }

    // ---------------------------------------------------------------- PIN security

    /** ConfirmationCode {"SubscriberId","Mobile"}: a new six-digit code, "sent" by SMS and kept. */
    JsonObject confirmationCode(JsonObject request) {
        String mobile = text(request, "Mobile").replaceAll("[^0-9]", "");
        JsonObject reply = new JsonObject();
        if (mobile.length() < 7) {
            reply.addProperty("ConfirmationCode", "");
            reply.add("Error", error("1", "The mobile number " + text(request, "Mobile") + " is not valid."));
            return reply;
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        confirmationCodes.put(text(request, "SubscriberId"), code);
        System.out.println("[sms to " + mobile + "] Your confirmation code is " + code);
        reply.addProperty("ConfirmationCode", code);
        reply.add("Error", error("", ""));
        return reply;
    }

    /**
     * AnonymousResetPin {"SubscriberId","NotificationType"}: a new PIN is "sent" by SMS and the
     * subscriber's AnonymousPin extension becomes its SHA-256 hex, as the app hashes it.
     */
    JsonObject resetPin(JsonObject request) throws Exception {
        JsonObject s = server.subscriberById(text(request, "SubscriberId"));
        JsonObject reply = new JsonObject();
        if (s == null) {
            reply.addProperty("AnonymousPin", "");
            reply.add("Error", error(String.valueOf(PlatformServer.UNKNOWN_SUBSCRIBER), "No subscriber has this id."));
            return reply;
        }
        String pin = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        setExtension(s, "AnonymousPin", sha256(pin));
        // The platform's notification: printed, and kept for lastMailedPin(Username).
        server.mailPin(text(s, "Username"), pin);
        reply.addProperty("AnonymousPin", "sent");
        reply.add("Error", error("", ""));
        return reply;
    }

    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Sets the value of the subscriber's extension of that name. A new one takes the application
     * and account codes of the subscriber's other extensions, as the app looks extensions up by them.
     */
    private static void setExtension(JsonObject s, String name, String value) {
        JsonObject extension = null;
        JsonObject other = null;
        for (JsonElement e : s.getAsJsonArray("Extensions")) {
            if (text(e.getAsJsonObject(), "Name").equals(name)) extension = e.getAsJsonObject();
            other = e.getAsJsonObject();
        }
        if (extension == null) {
            extension = new JsonObject();
            extension.addProperty("Name", name);
            extension.addProperty("Type", "String");
            extension.addProperty("AppCode", text(other, "AppCode"));
            extension.addProperty("AccountCode", text(other, "AccountCode"));
            s.getAsJsonArray("Extensions").add(extension);
        }
        extension.addProperty("Value", value);
    }

    // ---------------------------------------------------------------- anonymous to named

    /**
     * AnonymousNamed {AnonymousId, FirstName, LastName, Email, Mobile}: a shopper already known by
     * that e-mail or mobile answers with his id and names; a new one is kept under the id sent, and
     * the sender's profile takes the names. Without an e-mail or mobile the request is refused.
     */
    JsonObject named(JsonObject request) {
        String email = text(request, "Email").trim();
        String mobile = text(request, "Mobile").replaceAll("[^0-9]", "");
        JsonObject reply = new JsonObject();
        if (email.isEmpty() || mobile.isEmpty()) {
            reply.addProperty("AnonymousId", "");
            reply.addProperty("FirstName", text(request, "FirstName"));
            reply.addProperty("LastName", text(request, "LastName"));
            reply.add("Error", error("1", "An e-mail and a mobile number are needed."));
            return reply;
        }
        for (JsonObject shopper : shoppers) {
            if (text(shopper, "Email").equalsIgnoreCase(email) || text(shopper, "Mobile").replaceAll("[^0-9]", "").equals(mobile)) {
                if (!text(shopper, "AnonymousId").equals(text(request, "AnonymousId"))) {
                    JsonObject known = shopper.deepCopy();
                    known.add("Error", error("", ""));
                    return known;
                }
                shoppers.remove(shopper);
                break;
            }
        }
        JsonObject shopper = new JsonObject();
        for (String key : new String[] {"AnonymousId", "FirstName", "LastName", "Email", "Mobile"}) {
            shopper.addProperty(key, text(request, key));
        }
        shoppers.add(shopper);
        JsonObject me = server.sender();
        if (me != null) {
            me.addProperty("FirstName", text(request, "FirstName"));
            me.addProperty("LastName", text(request, "LastName"));
        }
        reply = shopper.deepCopy();
        reply.add("Error", error("", ""));
        return reply;
    }

    // ---------------------------------------------------------------- shopper orders

    /**
     * PPGetTotals of a shopper's order: subtotal = sum of Price x Qty; tax at the tax percent when
     * the school has TaxEnabled; shipping by the school's FreigthProgram. The order is kept under
     * its OrderId (a new one when none is sent). A null Error means success.
     */
    JsonObject totals(JsonObject request) throws IOException {
        JsonObject school = school(text(request, "OrgUnit"));
        double subtotal = 0;
        JsonArray items = request.has("Items") && request.get("Items").isJsonArray() ? request.getAsJsonArray("Items") : new JsonArray();
        for (JsonElement item : items) {
            JsonObject line = item.getAsJsonObject();
            subtotal += line.get("Price").getAsDouble() * line.get("Qty").getAsDouble();
        }
        JsonObject reply = new JsonObject();
        if (items.size() == 0) {
            reply.add("Error", error("2001", "The order has no items."));
            return reply;
        }
        double tax = school.has("TaxEnabled") && school.get("TaxEnabled").getAsBoolean()
                ? round(subtotal * rules.get("TaxPercent").getAsDouble() / 100) : 0;
        JsonObject shipping = rules.getAsJsonObject("ShippingByFreightProgram");
        String program = text(school, "FreigthProgram");
        double ship = shipping.has(program) ? shipping.get(program).getAsDouble() : 0;
        String orderId = text(request, "OrderId").isEmpty() ? "SF" + nextId++ : text(request, "OrderId");
        reply.addProperty("OrderId", orderId);
        reply.addProperty("SubtotalAmount", round(subtotal));
        reply.addProperty("TaxAmount", tax);
        reply.addProperty("ShipCost", ship);
        reply.addProperty("TotalAmount", round(subtotal + tax + ship));
        JsonObject order = reply.deepCopy();
        order.addProperty("Placed", false);
        orders.put(orderId, order);
        return reply;
    }

    /** Whether the order was placed by PPSubmitOrder. */
    public synchronized boolean placed(String orderId) {
        return orders.containsKey(orderId) && orders.get(orderId).get("Placed").getAsBoolean();
    }

    /**
     * PPSubmitOrder of a shopper's order: the OrderId must have its totals and OrderAmount must be
     * their total; the order is then placed. A failure is the Payment's ResponseStatus Message.
     */
    JsonObject submitOrder(JsonObject request) {
        JsonObject order = orders.get(text(request, "OrderId"));
        String message = "";
        if (order == null) {
            message = "The order " + text(request, "OrderId") + " has no totals.";
        } else if (order.get("Placed").getAsBoolean()) {
            message = "The order " + text(request, "OrderId") + " was already placed.";
        } else if (!request.has("OrderAmount")
                || Math.abs(request.get("OrderAmount").getAsDouble() - order.get("TotalAmount").getAsDouble()) > 0.005) {
            message = "The amount does not match the order's total.";
        } else {
            order.addProperty("Placed", true);
        }
        JsonObject consultant = new JsonObject();
        consultant.add("ResponseStatus", error("", ""));
        JsonObject payment = new JsonObject();
        payment.add("ResponseStatus", error(message.isEmpty() ? "" : "1", message));
        JsonObject reply = new JsonObject();
        reply.add("Consultant", consultant);
        reply.add("Payment", payment);
        reply.addProperty("OrderId", text(request, "OrderId"));
        return reply;
    }

    // ---------------------------------------------------------------- iPayment gateway

    /**
     * One gateway call: with CcAccountNum it stores a card (AddRecurringCreditCard), with CcInfoKey
     * it charges a stored card (ProcessCreditCard). The merchant credentials must be a school's.
     * A card that fails the Luhn check or has expired, an unknown token or an amount not above 0 is
     * refused with a code other than OK and an error.
     */
    String gateway(Map<String, String> p) throws IOException {
        String merchant = null;
        for (JsonElement a : AffiliateRoutes.affiliates(server).getAsJsonArray("Affiliates")) {
            JsonObject school = a.getAsJsonObject();
            if (text(school, "MerchantUser").equals(p.get("UserName")) && text(school, "MerchantPassword").equals(p.get("Password"))
                    && text(school, "MerchantVendor").equals(p.get("Vendor"))) {
                merchant = text(school, "MerchantUser");
            }
        }
        String vendor = p.containsKey("Vendor") ? p.get("Vendor") : "";
        if (p.containsKey("CcAccountNum")) {
            String error = merchant == null ? "Invalid merchant credentials" : !luhn(p.get("CcAccountNum")) ? "Invalid card number"
                    : !current(p.get("CcExpdate")) ? "Card expired or invalid expiry date" : null;
            String key = "0";
            if (error == null) {
                key = String.valueOf(nextId++);
                JsonObject card = new JsonObject();
                card.addProperty("Merchant", merchant);
                card.addProperty("Number", p.get("CcAccountNum"));
                cards.put(key, card);
            }
            return "<RecurringResult><CustomerKey>" + (error == null ? nextId++ : 0) + "</CustomerKey><ContractKey>0</ContractKey>"
                    + "<CcInfoKey>" + key + "</CcInfoKey><CheckInfoKey>0</CheckInfoKey>"
                    + "<code>" + (error == null ? "OK" : "Fail") + "</code><error>" + (error == null ? "none" : error) + "</error>"
                    + "<Partner>ipayment</Partner><Vendor>" + xml(vendor) + "</Vendor><Username>" + xml(p.get("UserName")) + "</Username>"
                    + "</RecurringResult>";
        }
        JsonObject card = cards.get(p.get("CcInfoKey"));
        double amount;
        try {
            amount = Double.parseDouble(p.get("Amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        String error = merchant == null ? "Invalid merchant credentials" : card == null || !text(card, "Merchant").equals(merchant)
                ? "Unknown card" : amount <= 0 ? "Invalid amount" : null;
        String ref = String.valueOf(nextId++);
        System.out.println("[ipayment] " + (error == null ? "charged " + amount + " to card " + p.get("CcInfoKey") : "refused: " + error));
        return "<Response><code>" + (error == null ? "OK" : "Fail") + "</code><error>" + (error == null ? "none" : error) + "</error>"
                + "<Partner>ipayment</Partner><Vendor>" + xml(vendor) + "</Vendor><Username>" + xml(p.get("UserName")) + "</Username>"
                + "<Result>" + (error == null ? "0" : "12") + "</Result><AuthCode>" + (error == null ? "A" + ref : "0") + "</AuthCode>"
                + "<PNRef>" + ref + "</PNRef><message>" + (error == null ? "APPROVED" : "DECLINED") + "</message></Response>";
    }

    /** "MM-YYYY" of this month or later. */
    private static boolean current(String expiry) {
        if (expiry == null || !expiry.matches("(0?[1-9]|1[0-2])-\\d{4}")) return false;
        String[] parts = expiry.split("-");
        Calendar now = Calendar.getInstance();
        return Integer.parseInt(parts[1]) * 12 + Integer.parseInt(parts[0]) >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String xml(String text) {
        return text == null || text.isEmpty() ? "-" : text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("ErrorCode", code);
        error.addProperty("Message", message);
        return error;
    }
}
