/*
 * Replacement platform server (stand-in for the Leap platform server, which cannot be had here).
 * One handler per message type that the app sends through messaging.
 */
package com.nordenia.stubs.server;

import com.google.gson.JsonObject;

/** Computes the reply to one typed message from the request and the server's data. */
public interface MessageHandler {

    /**
     * @param message the message body the app sent (its JSON)
     * @param server  the server, for its data folder and stores
     * @return the reply body, read by the app as the staged message's content
     */
    JsonObject handle(JsonObject message, PlatformServer server) throws Exception;
}
