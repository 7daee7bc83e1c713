/*
 * Replacement platform server: a small stand-in for the Leap platform server, the affiliates endpoint,
 * the campaign endpoints, the profiling site and the card gateways, which cannot be had here.
 * Plain JDK HTTP server on 127.0.0.1; it works from the requests it gets and from the data folder
 * stubs/server/data, which a person can edit. Subscribers, sessions and mails live in memory.
 *
 * Routes:
 *   POST /leap/<operation>  the mobile library's calls (see leap()); body and reply are JSON, the reply
 *                           {"Data": ...} or {"Error": {"Code": n, "Message": "..."}};
 *   GET  /files/<name>      the file data/feeds/files/<name>;
 *   GET  /<folder>/<file>   the file data/<folder>/<file> (e.g. /profiling/index.html);
 *   and the routes other areas add with route().
 */
package com.nordenia.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class PlatformServer {

    /** The port the app's settings point at (127.0.0.1). */
    public static final int PORT = 18080;

    /** The server's own error codes (library codes are 300 and above). */
    public static final int DUPLICATE = 6, UNKNOWN_SUBSCRIBER = 26, WRONG_PIN = 27, WRONG_ANSWER = 28,
            LOGIN_NEEDED = 29, ACTIVATION_CODE_NOT_VALID = 30, FEED_NOT_FOUND = 31, UNKNOWN_MESSAGE_TYPE = 32,
            VERSION_NOT_FOUND = 33, MESSAGE_REFUSED = 34, UNKNOWN_OPERATION = 35, POISON_PILL = 367;

    /** The clearance realm of a paid purchase; only test code may put it on a subscriber's record. */
    public static final String PURCHASE_REALM = "Purchase";

    private final File dataDir;
    private final Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();
    private final Map<String, HttpHandler> routes = new LinkedHashMap<String, HttpHandler>();
    /** Subscribers by username (lower case, with "#account[#app]" for scoped types). */
    private final Map<String, JsonObject> subscribers = new HashMap<String, JsonObject>();
    /** Usernames by session token. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** The last PIN mailed to each e-mail address. */
    private final Map<String, String> mailedPins = new HashMap<String, String>();
    private final ThreadLocal<JsonObject> sender = new ThreadLocal<JsonObject>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public PlatformServer(File dataDir) {
        this.dataDir = dataDir;
        registerAll();
    }

    /** Every area adds the handlers of its message types here, one line each. */
    private void registerAll() {
        ContentHandlers.register(this);
        NetworkBuilderHandlers.register(this);
        CampaignRoutes.register(this);
        AffiliateRoutes.register(this);
        DynamicCatalogHandlers.register(this);
        ShopfactorHandlers.register(this);
    }

    public void register(String messageType, MessageHandler handler) {
        handlers.put(messageType, handler);
    }

    public MessageHandler handler(String messageType) {
        return handlers.get(messageType);
    }

    /** Adds an HTTP route (a path prefix such as "/affiliates"); call it from registerAll(). */
    public void route(String pathPrefix, HttpHandler handler) {
        routes.put(pathPrefix, handler);
    }

    /** A file of the data folder, e.g. dataFile("catalogs/catalogs.json"). */
    public File dataFile(String path) {
        return new File(dataDir, path);
    }

    public HttpServer http() {
        return http;
    }

    /** The live record of a subscriber (null if none); a handler may change it. */
    public synchronized JsonObject subscriber(String username) {
        return subscribers.get(username.toLowerCase(Locale.ROOT));
    }

    /** The live record of a subscriber by its id, or null. */
    public synchronized JsonObject subscriberById(String subscriberId) {
        for (JsonObject s : subscribers.values()) {
            if (s.get("SubscriberId").getAsString().equals(subscriberId)) return s;
        }
        return null;
    }

    /** The subscriber who sent the message being handled (null if not logged in). */
    public JsonObject sender() {
        return sender.get();
    }

    /** Stands in for the e-mail the platform sends: prints it and keeps the PIN for lastMailedPin. */
    public synchronized void mailPin(String email, String pin) {
        mailedPins.put(email.toLowerCase(Locale.ROOT), pin);
        System.out.println("[mail to " + email + "] Your new PIN is " + pin);
    }

    /** The last PIN mailed to that e-mail address, or null. */
    public synchronized String lastMailedPin(String email) {
        return mailedPins.get(email.toLowerCase(Locale.ROOT));
    }

    public synchronized PlatformServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Map.Entry<String, HttpHandler> route : routes.entrySet()) {
            http.createContext(route.getKey(), route.getValue());
        }
        http.createContext("/leap/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String operation = exchange.getRequestURI().getPath().substring("/leap/".length());
                String token = exchange.getRequestHeaders().getFirst("Session");
                JsonObject reply;
                try {
                    reply = new JsonObject();
                    reply.add("Data", leap(operation, token, parse(read(exchange.getRequestBody())).getAsJsonObject()));
                } catch (Refusal r) {
                    reply = error(r.code, r.getMessage());
                }
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = path.startsWith("/files/") ? dataFile("feeds/files/" + path.substring(7)) : dataFile(path.substring(1));
                if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                }
            }
        });
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The data folder beside this source folder, found from the working directory. */
    public static File defaultDataDir() {
        File dir = new File("stubs/server/data");
        return dir.isDirectory() ? dir : new File(System.getProperty("user.dir"), "stubs/server/data");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new PlatformServer(defaultDataDir()).start(port);
        System.out.println("Replacement platform server on http://127.0.0.1:" + port);
    }

    /** A request the server refuses, with its error code. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call of the mobile library; returns its Data. */
    synchronized JsonElement leap(String operation, String token, JsonObject body) throws Refusal {
        JsonObject me = token == null || !sessions.containsKey(token) ? null : subscribers.get(sessions.get(token));
        if (operation.equals("register")) {
            JsonObject profile = body.getAsJsonObject("NewProfile");
            String username = text(profile, "Username").toLowerCase(Locale.ROOT);
            if (subscribers.containsKey(username)) throw new Refusal(DUPLICATE, "This username is already registered.");
            JsonObject s = new JsonObject();
            s.addProperty("SubscriberId", UUID.randomUUID().toString());
            s.addProperty("Username", username);
            s.add("SubscribedAccounts", new JsonArray());
            s.add("Extensions", new JsonArray());
            s.add("Clearances", new JsonArray());
            s.add("Feeds", new JsonArray());
            s.addProperty("ChangePin", false);
            for (String key : new String[] {"Email", "FirstName", "LastName", "AnonymousId", "Pin", "SecretQuestion", "SecretAnswer"}) {
                copy(profile, s, key);
            }
            subscribers.put(username, s);
            return new JsonPrimitive(s.get("SubscriberId").getAsString());
        } else if (operation.equals("login")) {
            JsonObject s = known(body);
            if (s.has("PoisonPill") && s.get("PoisonPill").getAsBoolean()) {
                throw new Refusal(POISON_PILL, "This subscriber can no longer log in on this device.");
            }
            if (!text(s, "Pin").equals(text(body, "Pin"))) throw new Refusal(WRONG_PIN, "The PIN is not correct.");
            String session = UUID.randomUUID().toString();
            sessions.put(session, text(s, "Username"));
            JsonObject data = new JsonObject();
            data.addProperty("Session", session);
            data.addProperty("ChangePin", s.get("ChangePin").getAsBoolean());
            data.add("Profile", profile(s));
            return data;
        } else if (operation.equals("logout")) {
            sessions.remove(token);
            return null;
        } else if (operation.equals("validateActivationCode")) {
            return new JsonPrimitive(activationCodeValid(text(body, "AccountCode"), text(body, "ActivationCode")));
        } else if (operation.equals("emailInUse") || operation.equals("existProfile")) {
            return new JsonPrimitive(subscribers.containsKey(text(body, "Username").toLowerCase(Locale.ROOT)));
        } else if (operation.equals("secretQuestion")) {
            return known(body).get("SecretQuestion");
        } else if (operation.equals("recoverPassword") || operation.equals("resetPassword")) {
            JsonObject s = known(body);
            if (operation.equals("resetPassword")
                    && (text(s, "SecretAnswer").length() == 0 || !text(s, "SecretAnswer").equalsIgnoreCase(text(body, "SecretAnswer")))) {
                throw new Refusal(WRONG_ANSWER, "The answer is not correct.");
            }
            String pin = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            s.addProperty("Pin", pin);
            s.addProperty("ChangePin", true);
            mailPin(text(s, "Username").split("#")[0], pin);
            return null;
        } else if (operation.equals("checkVersion")) {
            JsonObject app = readData("platform/applications.json").getAsJsonObject().getAsJsonObject(text(body, "ApplicationCode"));
            if (app == null) throw new Refusal(VERSION_NOT_FOUND, "This application is not registered on the platform.");
            JsonObject data = new JsonObject();
            data.addProperty("UpdateRequired", compareVersions(text(body, "Version"), text(app, "MinVersion")) < 0);
            data.addProperty("Url", text(app, "Url"));
            return data;
        } else if (operation.equals("feeds/list")) {
            JsonArray feeds = new JsonArray();
            File[] files = dataFile("feeds").listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (!files[i].getName().endsWith(".json")) continue;
                String id = files[i].getName().substring(0, files[i].getName().length() - 5);
                JsonObject content = readData("feeds/" + files[i].getName()).getAsJsonObject();
                JsonObject feed = new JsonObject();
                feed.addProperty("FeedId", id);
                feed.addProperty("Name", content.has("Name") ? text(content, "Name") : id);
                feed.addProperty("Type", text(content, "Type"));
                feed.addProperty("Subscribed", me != null && me.getAsJsonArray("Feeds").contains(new JsonPrimitive(id)));
                feeds.add(feed);
            }
            return feeds;
        } else if (operation.equals("feeds/content")) {
            return feed(text(body, "FeedId"));
        } else if (operation.equals("sendMessage")) {
            return message(me, body);
        }
        // The remaining operations act on the subscriber logged in.
        if (me == null) throw new Refusal(LOGIN_NEEDED, "Please log in first.");
        if (operation.equals("changePassword")) {
            me.addProperty("Pin", text(body, "Pin"));
            me.addProperty("ChangePin", false);
            return null;
        } else if (operation.equals("getProfile")) {
            return profile(me);
        } else if (operation.equals("updateProfile")) {
            JsonObject profile = body.getAsJsonObject("Profile");
            for (String key : new String[] {"Email", "FirstName", "LastName", "AnonymousId"}) {
                copy(profile, me, key);
            }
            me.add("Extensions", profile.has("Extensions") ? profile.getAsJsonArray("Extensions") : new JsonArray());
            return profile(me);
        } else if (operation.equals("activateAccount")) {
            String account = text(body, "AccountCode");
            if (!activationCodeValid(account, text(body, "ActivationCode"))) {
                throw new Refusal(ACTIVATION_CODE_NOT_VALID, "The activation code is not valid for this account.");
            }
            JsonArray accounts = new JsonArray();
            for (JsonElement a : me.getAsJsonArray("SubscribedAccounts")) {
                if (!text(a.getAsJsonObject(), "AccountCode").equals(account)) accounts.add(a);
            }
            JsonObject subscribed = new JsonObject();
            subscribed.addProperty("AccountCode", account);
            subscribed.addProperty("CorporateId", text(body, "SubscriberAlias"));
            accounts.add(subscribed);
            me.add("SubscribedAccounts", accounts);
            applyClearances(me, body.getAsJsonArray("Clearances"));
            return profile(me);
        } else if (operation.equals("getClearances")) {
            return me.getAsJsonArray("Clearances");
        } else if (operation.equals("assignClearances")) {
            applyClearances(me, body.getAsJsonArray("Clearances"));
            return null;
        } else if (operation.equals("feeds/subscribe")) {
            String id = text(body, "FeedId");
            feed(id);
            if (!me.getAsJsonArray("Feeds").contains(new JsonPrimitive(id))) me.getAsJsonArray("Feeds").add(id);
            return null;
        }
        throw new Refusal(UNKNOWN_OPERATION, "Unknown operation " + operation + ".");
    }

    /** Dispatches a message to the handler of its type; the reply is staged as a message of the same type. */
    private JsonObject message(JsonObject me, JsonObject body) throws Refusal {
        String type = text(body, "MessageType");
        MessageHandler handler = handler(type);
        if (handler == null) throw new Refusal(UNKNOWN_MESSAGE_TYPE, "No service takes messages of type " + type + ".");
        JsonObject reply;
        sender.set(me);
        try {
            JsonElement content = parse(text(body, "Content"));
            reply = handler.handle(content.isJsonObject() ? content.getAsJsonObject() : wrap(content), this);
        } catch (Exception e) {
            throw new Refusal(MESSAGE_REFUSED, "The message was refused: " + e.getMessage());
        } finally {
            sender.remove();
        }
        JsonObject staged = new JsonObject();
        staged.addProperty("Id", UUID.randomUUID().toString());
        staged.addProperty("MessageType", type);
        staged.addProperty("Content", reply == null ? "{}" : reply.toString());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        staged.addProperty("PostedAt", iso.format(new Date()));
        return staged;
    }

    /** A message content that is not an object is handed over as {"Value": content}. */
    private static JsonObject wrap(JsonElement content) {
        JsonObject o = new JsonObject();
        o.add("Value", content);
        return o;
    }

    /**
     * Assign adds or replaces the clearance of a realm; Revoke removes it. The realm "Purchase" (a
     * paid purchase) is never granted through the app's calls: this billing stand-in answers unpaid.
     */
    private static void applyClearances(JsonObject s, JsonArray clearances) {
        if (clearances == null) return;
        for (JsonElement c : clearances) {
            JsonObject clearance = c.getAsJsonObject();
            if (PURCHASE_REALM.equalsIgnoreCase(text(clearance, "Realm"))) continue;
            JsonArray kept = new JsonArray();
            for (JsonElement held : s.getAsJsonArray("Clearances")) {
                if (!text(held.getAsJsonObject(), "Realm").equals(text(clearance, "Realm"))) kept.add(held);
            }
            if (!"Revoke".equalsIgnoreCase(text(clearance, "Action"))) {
                JsonObject assigned = clearance.deepCopy();
                assigned.remove("Action");
                kept.add(assigned);
            }
            s.add("Clearances", kept);
        }
    }

    /** An account of data/platform/accounts.json that lists this activation code. */
    private boolean activationCodeValid(String accountCode, String activationCode) throws Refusal {
        JsonObject account = readData("platform/accounts.json").getAsJsonObject().getAsJsonObject(accountCode);
        return account != null && account.getAsJsonArray("ActivationCodes").contains(new JsonPrimitive(activationCode));
    }

    private JsonObject known(JsonObject body) throws Refusal {
        JsonObject s = subscribers.get(text(body, "Username").toLowerCase(Locale.ROOT));
        if (s == null) throw new Refusal(UNKNOWN_SUBSCRIBER, "No subscriber is registered under this name.");
        return s;
    }

    private JsonElement feed(String feedId) throws Refusal {
        if (feedId.length() == 0 || feedId.contains("/") || !dataFile("feeds/" + feedId + ".json").isFile()) {
            throw new Refusal(FEED_NOT_FOUND, "The feed " + feedId + " does not exist.");
        }
        return readData("feeds/" + feedId + ".json");
    }

    /** What the app sees of a subscriber: everything but the PIN and the secret answer. */
    private static JsonObject profile(JsonObject s) {
        JsonObject p = s.deepCopy();
        for (String key : new String[] {"Pin", "SecretAnswer", "ChangePin", "PoisonPill", "Feeds"}) {
            p.remove(key);
        }
        return p;
    }

    private JsonElement readData(String path) throws Refusal {
        try {
            return parse(new String(Files.readAllBytes(dataFile(path).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Refusal(0, "The server cannot read its data " + path + ".");
        }
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** Copies a value; a missing or null value removes it. */
    private static void copy(JsonObject from, JsonObject to, String key) {
        JsonElement e = from.get(key);
        if (e == null || e.isJsonNull()) {
            to.remove(key);
        } else {
            to.add(key, e);
        }
    }

    /** The value as text; "" when the object, the key or the value is missing. Shared by the handlers. */
    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Rounded to cents. */
    static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /** A card number of 12 to 19 digits that passes the Luhn check. */
    static boolean luhn(String number) {
        if (number == null || !number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static JsonElement parse(String json) {
        return json.length() == 0 ? new JsonObject() : JsonParser.parseString(json);
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Message", message);
        JsonObject reply = new JsonObject();
        reply.add("Error", error);
        return reply;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String contentType(String name) {
        String guessed = java.net.URLConnection.guessContentTypeFromName(name);
        return guessed != null ? guessed : "application/octet-stream";
    }
}
