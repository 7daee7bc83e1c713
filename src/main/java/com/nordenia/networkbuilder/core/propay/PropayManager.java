/*
 * Posts one card to a tokenising endpoint and maps its JSON reply. The URL is fixed at
 * construction from one of two string resources picked by the test flag, so switching modes takes
 * a new manager. Each execute opens, uses and closes its own connection.
 */
package com.nordenia.networkbuilder.core.propay;

import android.content.Context;

import com.google.gson.Gson;
import com.nordenia.networkbuilder.core.propay.entity.PropayRequest;
import com.nordenia.networkbuilder.core.propay.entity.PropayResponse;
import com.nordenia.stencil.lib.R;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tokenises a card at the ProPay endpoint named by the setting networkbuilder_propay_url (the test
 * endpoint networkbuilder_propay_test_url when testMode): the request is posted as JSON and the
 * reply read as a PropayResponse.
 */
public class PropayManager {

    private final String url;

    public PropayManager(Context context, boolean testMode) {
        url = context.getString(testMode ? R.string.networkbuilder_propay_test_url
                : R.string.networkbuilder_propay_url);
    }

    /**
     * A blocking network call, so on Android it has to run off the main thread. Any status but
     * 200, other 2xx codes included, throws an Exception carrying the code; I/O and parse errors
     * propagate unchanged.
     */
    public PropayResponse execute(PropayRequest request) throws Exception {
        Gson gson = new Gson();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The body is the Gson JSON of the request encoded as UTF-8, matching the charset in
            // the header; closing the stream ends the body before the status is read.
            out.write(gson.toJson(request).getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Server Error " + connection.getResponseCode());
            }
            return gson.fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"),
                    PropayResponse.class);
        } finally {
            // Runs on success and on every exception, so the connection is released even when the
            // status check throws.
            connection.disconnect();
        }
    }
}
