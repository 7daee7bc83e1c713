/*
 * Posts a deep link to the attribution endpoint named by a string resource, as the JSON body
 * {"Url": url}, and returns the reply text unchanged. The shared instance holds no state, so
 * concurrent calls each use their own connection.
 */
package com.nordenia.deeplink;

import android.content.Context;
import android.util.Log;

import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.stencil.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the attribution service for the campaign behind a deep link.
 */
public class DeepLinkManager {

	private static final DeepLinkManager instance = new DeepLinkManager();

	public static DeepLinkManager getInstance() {
		return instance;
	}

	/**
	 * Returns the raw reply {"Data":{"Content":...}}, or {"ERRORCODE","DETAIL"} when the campaign
	 * cannot be had; never null.
	 */
	public String getAttributionData(String url) {
		HttpURLConnection connection = null;
		try {
			Context context = MobileLibraryFactory.getInstance().getContext();
			connection = (HttpURLConnection) new URL(context.getString(R.string.URL_DEEPLINK_ATTRIBUTION)).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(new JSONObject().put("Url", url).toString().getBytes("UTF-8"));
			out.close();
			// Status 400 and above is read from the error stream, so the server's error body is
			// returned instead of getInputStream throwing.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.e("DeepLinkManager", "attribution failed", e);
			try {
				// Any failure on the way becomes code 1000 with the exception message;
				// String.valueOf turns a null message into the text "null".
				return new JSONObject().put("ERRORCODE", 1000).put("DETAIL", String.valueOf(e.getMessage())).toString();
			} catch (JSONException je) {
				return "{}";
			}
		} finally {
			// Null only when the URL could not be opened; otherwise the connection is released on
			// every path.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
