/*
 * Replacement server part: the campaign endpoints (download confirmation of an install referrer, and the
 * attribution of a deep link), answered from the campaigns in data/campaigns/campaigns.json.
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
import java.net.URI;

public class CampaignRoutes {

    public static void register(final PlatformServer server) {
        server.route("/campaign/downloadConfirmation", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject();
                reply(exchange, campaign(server, request.has("AttributionId") ? request.get("AttributionId").getAsString() : ""));
            }
        });
        server.route("/campaign/attribution", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject();
                reply(exchange, campaign(server, campaignOfLink(request.has("Url") ? request.get("Url").getAsString() : "")));
            }
        });
    }

    /** The campaign a link names: its utm_campaign parameter, else its last path segment. */
    static String campaignOfLink(String url) {
        URI uri = URI.create(url);
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                if (pair.startsWith("utm_campaign=")) {
                    return pair.substring("utm_campaign=".length());
                }
            }
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** {"Data":{"Content":"<the campaign as JSON text>"}}, or {"ERRORCODE","DETAIL"} for an unknown campaign. */
    static JsonObject campaign(PlatformServer server, String id) throws IOException {
        JsonObject campaigns;
        try (Reader in = new InputStreamReader(new FileInputStream(server.dataFile("campaigns/campaigns.json")), "UTF-8")) {
            campaigns = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject reply = new JsonObject();
        if (!campaigns.has(id)) {
            reply.addProperty("ERRORCODE", 404);
            reply.addProperty("DETAIL", "Unknown campaign: " + id);
            return reply;
        }
        JsonObject data = new JsonObject();
        data.addProperty("Content", campaigns.get(id).toString());
        reply.add("Data", data);
        return reply;
    }

    private static void reply(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
