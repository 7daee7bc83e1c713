/*
 * Replacement server part: the affiliates (schools) endpoint, GET /affiliates with the LFAuth header,
 * answered from data/affiliates/affiliates.json.
 */
package com.nordenia.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class AffiliateRoutes {

    public static void register(final PlatformServer server) {
        server.route("/affiliates", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject data = affiliates(server);
                String auth = exchange.getRequestHeaders().getFirst("LFAuth");
                JsonObject reply = new JsonObject();
                int status = 200;
                if (!data.get("AuthHeader").getAsString().equals(auth)) {
                    status = 401;
                    reply.addProperty("Error", "Not authorised");
                } else {
                    reply.add("Data", data.get("Affiliates"));
                }
                byte[] body = reply.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    /** The data file: the expected LFAuth value and the affiliates. */
    public static JsonObject affiliates(PlatformServer server) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(server.dataFile("affiliates/affiliates.json")), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
