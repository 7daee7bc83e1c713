/*
 * Replacement platform server, sales-app content messages: session evaluations ("DSAEvaluation"),
 * session bookings (ACCOUNT_CODE + "BookSession") and the profiling questionnaire
 * ("PPCustomizeProfile"). Each handler keeps what it receives and answers from it.
 */
package com.nordenia.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.nordenia.stubs.server.PlatformServer.text;

public final class ContentHandlers {

    /** The account the sales app works in (its ACCOUNT_CODE setting). */
    static final String ACCOUNT_CODE = "c35f0d93-1907-4ab9-a0f9-a33c5d36d02c";

    /** Profile classifications, from the lowest average answer to the highest. */
    private static final String[] CLASSIFICATIONS = {"TOLERANT", "SWEET", "SENSITIVE", "HYPERSENSITIVE"};

    final List<JsonObject> evaluations = new ArrayList<JsonObject>();
    final List<JsonObject> bookings = new ArrayList<JsonObject>();
    /** Customized profiles by lower-case email. */
    final Map<String, JsonObject> profiles = new HashMap<String, JsonObject>();

    private ContentHandlers() {
    }

    public static void register(PlatformServer server) {
        final ContentHandlers content = new ContentHandlers();
        server.register("DSAEvaluation", new MessageHandler() {
            @Override
            public JsonObject handle(JsonObject message, PlatformServer server) {
                return content.evaluate(message);
            }
        });
        server.register(ACCOUNT_CODE + "BookSession", new MessageHandler() {
            @Override
            public JsonObject handle(JsonObject message, PlatformServer server) {
                return content.book(message);
            }
        });
        server.register("PPCustomizeProfile", new MessageHandler() {
            @Override
            public JsonObject handle(JsonObject message, PlatformServer server) {
                return content.customizeProfile(message);
            }
        });
    }

    /** Keeps an evaluation of a session; multiple-choice questions take at most one marked answer. */
    synchronized JsonObject evaluate(JsonObject evaluation) {
        String sku = text(evaluation, "sessionSku");
        if (sku.isEmpty() || !evaluation.has("questions"))
            throw new IllegalArgumentException("an evaluation needs sessionSku and questions");
        int answered = 0;
        for (JsonElement element : evaluation.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            int marks = 0;
            if (question.has("choice")) {
                for (JsonElement choice : question.getAsJsonArray("choice"))
                    marks += choice.getAsJsonObject().get("mark").getAsInt();
            }
            if (marks > 1)
                throw new IllegalArgumentException("more than one answer to: " + text(question, "topic"));
            if (marks == 1 || !text(question, "comment").isEmpty())
                answered++;
        }
        evaluations.add(evaluation);
        int ofSession = 0;
        for (JsonObject kept : evaluations) {
            if (text(kept, "sessionSku").equals(sku))
                ofSession++;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("sessionSku", sku);
        reply.addProperty("answered", answered);
        reply.addProperty("evaluations", ofSession);
        return reply;
    }

    /** Keeps a booking of a session by a person; the reply counts the session's bookings. */
    synchronized JsonObject book(JsonObject booking) {
        String session = text(booking, "sessionName");
        String email = text(booking, "email");
        if (session.isEmpty() || email.isEmpty())
            throw new IllegalArgumentException("a booking needs sessionName and email");
        bookings.add(booking);
        int ofSession = 0;
        for (JsonObject kept : bookings) {
            if (text(kept, "sessionName").equals(session))
                ofSession++;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("sessionName", session);
        reply.addProperty("email", email);
        reply.addProperty("bookings", ofSession);
        return reply;
    }

    /**
     * With Preferences, classifies them by their average value (1 to 4) and keeps the profile under
     * the email; with only an Email, answers the kept profile, or ProfileId "" when there is none.
     */
    synchronized JsonObject customizeProfile(JsonObject request) {
        String email = text(request, "Email").toLowerCase();
        if (email.isEmpty())
            throw new IllegalArgumentException("a profile needs an Email");
        if (!request.has("Preferences")) {
            JsonObject kept = profiles.get(email);
            if (kept != null)
                return kept;
            JsonObject none = new JsonObject();
            none.addProperty("ProfileId", "");
            return none;
        }
        JsonArray preferences = request.getAsJsonArray("Preferences");
        double sum = 0;
        int count = 0;
        String aspiration = "";
        for (JsonElement element : preferences) {
            JsonObject preference = element.getAsJsonObject();
            String value = text(preference, "Value");
            if (text(preference, "Name").equals("Aspiration")) {
                aspiration = value;
            } else {
                try {
                    sum += Double.parseDouble(value);
                    count++;
                } catch (NumberFormatException notAScore) {
                    // answers that are not scores do not count towards the classification
                }
            }
        }
        if (count == 0)
            throw new IllegalArgumentException("no scored answer");
        int level = (int) Math.round(sum / count) - 1;
        JsonObject profile = new JsonObject();
        JsonObject kept = profiles.get(email);
        profile.addProperty("ProfileId", kept != null ? text(kept, "ProfileId") : "P" + (profiles.size() + 1));
        profile.addProperty("Classification", CLASSIFICATIONS[Math.max(0, Math.min(3, level))]);
        profile.addProperty("Aspiration", aspiration);
        profile.add("Preferences", preferences);
        profiles.put(email, profile);
        return profile;
    }
}
