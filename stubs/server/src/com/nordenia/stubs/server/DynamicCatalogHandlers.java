/*
 * Replacement platform server, dynamic catalog messages: the meeting request an attendee sends to an
 * exhibitor (ACCOUNT_CODE + "RequestMeeting"). The handler keeps every request and answers from them.
 */
package com.nordenia.stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.nordenia.stubs.server.PlatformServer.text;

public final class DynamicCatalogHandlers {

    final List<JsonObject> meetings = new ArrayList<JsonObject>();

    private DynamicCatalogHandlers() {
    }

    public static void register(PlatformServer server) {
        final DynamicCatalogHandlers dynamicCatalogs = new DynamicCatalogHandlers();
        server.register(ContentHandlers.ACCOUNT_CODE + "RequestMeeting", new MessageHandler() {
            @Override
            public JsonObject handle(JsonObject message, PlatformServer server) {
                return dynamicCatalogs.requestMeeting(message, server.sender());
            }
        });
    }

    /**
     * Keeps a meeting request of a person with an exhibitor; the reply counts the exhibitor's requests
     * and those of the sender.
     */
    synchronized JsonObject requestMeeting(JsonObject request, JsonObject sender) {
        String vendorEmail = text(request, "vendorEmail");
        String email = text(request, "email");
        if (text(request, "vendor").isEmpty() || vendorEmail.isEmpty())
            throw new IllegalArgumentException("a meeting request needs vendor and vendorEmail");
        if (email.isEmpty() || text(request, "comment").trim().isEmpty())
            throw new IllegalArgumentException("a meeting request needs email and comment");
        if (sender != null)
            request.addProperty("subscriberId", text(sender, "SubscriberId"));
        meetings.add(request);
        int ofVendor = 0;
        int ofSender = 0;
        for (JsonObject kept : meetings) {
            if (text(kept, "vendorEmail").equalsIgnoreCase(vendorEmail)) {
                ofVendor++;
                if (text(kept, "email").equalsIgnoreCase(email))
                    ofSender++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("vendor", text(request, "vendor"));
        reply.addProperty("vendorEmail", vendorEmail);
        reply.addProperty("requests", ofVendor);
        reply.addProperty("yourRequests", ofSender);
        return reply;
    }
}
