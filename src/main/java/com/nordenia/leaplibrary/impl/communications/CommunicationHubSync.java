/*
 * Sends every server operation through the private call method. body builds the JSON request from
 * alternating keys and values, and call posts it with the stored session token, then returns the
 * reply's Data or turns its Error into a LeapException. The typed methods only name the operation
 * and cast the Data value. A reply whose Data has another JSON type therefore fails at the cast,
 * not inside call. login stores the session token and logout removes it, so only calls made
 * between them carry the header. The factory must have a context before any call, because both
 * session() and call read it.
 */
package com.nordenia.leaplibrary.impl.communications;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordenia.leaplibrary.R;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.LocalizedStringBase;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.communications.vo.LCSubscriberRegistrationVO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the platform server. Each call posts one JSON body to {server_url}/leap/{operation}
 * and gets back {"Data": ...} or {"Error": {"Code": n, "Message": "..."}}. The session of the
 * subscriber logged in is kept in the preferences "LeapSession" and sent as the header "Session".
 */
public class CommunicationHubSync {

	public static final String DOMAIN = "LeapMobileLibrary";

	private static final CommunicationHubSync instance = new CommunicationHubSync();

	public static CommunicationHubSync getInstance() {
		return instance;
	}

	/**
	 * The login and registration getters both return this same instance, so their calls share one
	 * session token and one server address.
	 */
	public CommunicationHubSync getLCLoginService() {
		return this;
	}

	public CommunicationHubSync getLCRegistrationnService() {
		return this;
	}

	// --- login service ---

	public boolean validateActivationCode(String activationCode, String accountCode) throws LeapException {
		// Expects Data to be a JSON boolean, which the cast unboxes. Any other type fails at the
		// cast.
		return (Boolean) call("validateActivationCode", body("ActivationCode", activationCode, "AccountCode", accountCode));
	}

	/** Logs in and keeps the session. Returns {Profile, ChangePin}. */
	public JSONObject login(String username, String pin, String accountCode) throws LeapException {
		// The reply's Session value is saved as token before the data is returned. If the reply
		// has no Session, optString stores an empty string as the token.
		JSONObject data = (JSONObject) call("login", body("Username", username, "Pin", pin, "AccountCode", accountCode));
		session().edit().putString("token", data.optString("Session")).commit();
		return data;
	}

	public void logout() throws LeapException {
		// The server is only called when a token is kept. The token is removed only after the call
		// returns, so a failed logout leaves it stored.
		if (session().contains("token")) {
			call("logout", new JSONObject());
			session().edit().remove("token").commit();
		}
	}

	public boolean isEmailInUse(String username) throws LeapException {
		return (Boolean) call("emailInUse", body("Username", username));
	}

	public void recoverPassword(String username) throws LeapException {
		call("recoverPassword", body("Username", username));
	}

	public void resetPassword(String username, String secretAnswer) throws LeapException {
		call("resetPassword", body("Username", username, "SecretAnswer", secretAnswer));
	}

	public String secretQuestion(String username) throws LeapException {
		return (String) call("secretQuestion", body("Username", username));
	}

	public void changePassword(String pin) throws LeapException {
		call("changePassword", body("Pin", pin));
	}

	// --- registration service ---

	public void registerSubscriber(LCSubscriberRegistrationVO registration) throws LeapException {
		call("register", body("NewProfile", registration.newProfile));
	}

	// --- profiles, accounts, clearances ---

	public JSONObject retrieveProfile() throws LeapException {
		return (JSONObject) call("getProfile", new JSONObject());
	}

	public JSONObject updateProfile(JSONObject profile) throws LeapException {
		return (JSONObject) call("updateProfile", body("Profile", profile));
	}

	public boolean existProfile(String username) throws LeapException {
		return (Boolean) call("existProfile", body("Username", username));
	}

	/** Activates the subscriber logged in in an account; returns the updated profile. */
	public JSONObject activateAccount(JSONObject activation) throws LeapException {
		return (JSONObject) call("activateAccount", activation);
	}

	public JSONArray getClearances() throws LeapException {
		return (JSONArray) call("getClearances", new JSONObject());
	}

	public void assignClearances(JSONArray clearances) throws LeapException {
		call("assignClearances", body("Clearances", clearances));
	}

	/** Returns {UpdateRequired, Url} for this application's version. */
	public JSONObject checkVersion(String applicationCode, String version) throws LeapException {
		return (JSONObject) call("checkVersion", body("ApplicationCode", applicationCode, "Version", version));
	}

	// --- feeds and messages ---

	/** Every feed of the server: [{FeedId, Name, Type, Subscribed}], Subscribed for the subscriber logged in. */
	public JSONArray listFeeds() throws LeapException {
		return (JSONArray) call("feeds/list", new JSONObject());
	}

	public void subscribeToFeed(String feedId, String feedType) throws LeapException {
		call("feeds/subscribe", body("FeedId", feedId, "FeedType", feedType));
	}

	/** The content of a feed, as the server's data folder holds it. */
	public Object feedContent(String feedId) throws LeapException {
		return call("feeds/content", body("FeedId", feedId));
	}

	/** Posts a message; returns the staged reply {Id, MessageType, Content, PostedAt}. */
	public JSONObject sendMessage(JSONObject message) throws LeapException {
		return (JSONObject) call("sendMessage", message);
	}

	private SharedPreferences session() {
		return MobileLibraryFactory.getInstance().getContext().getSharedPreferences("LeapSession", Context.MODE_PRIVATE);
	}

	/**
	 * Takes keys and values in alternating order, so body("Username", u, "Pin", p) gives
	 * {"Username": u, "Pin": p}. The argument count must be even. A null value is stored as
	 * JSONObject.NULL, so the key is still sent.
	 */
	private static JSONObject body(Object... keysAndValues) throws LeapException {
		try {
			JSONObject jo = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				jo.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
			}
			return jo;
		} catch (JSONException e) {
			throw failure(e);
		}
	}

	private Object call(String operation, JSONObject body) throws LeapException {
		Context context = MobileLibraryFactory.getInstance().getContext();
		HttpURLConnection connection = null;
		try {
			// The base address comes from the server_url string resource. For example,
			// "feeds/list" posts to that address plus /leap/feeds/list.
			connection = (HttpURLConnection) new URL(context.getString(R.string.server_url) + "/leap/" + operation).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The token is read on every call. Calls made before login or after logout go out
			// without the Session header.
			String token = session().getString("token", null);
			if (token != null) {
				connection.setRequestProperty("Session", token);
			}
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Status codes of 400 and above are read from the error stream, so the server's Error
			// body is still parsed as JSON.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Collects the whole body before decoding it as UTF-8, so a multi-byte character split
			// across two buffers still decodes correctly.
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// A body that is not a JSON object, such as an HTML page, throws JSONException and
			// becomes the code-0 failure.
			JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
			JSONObject error = reply.optJSONObject("Error");
			if (error != null) {
				// optInt gives 0 when Code is missing. The code and the server's Message are both
				// handed to getString to build the description.
				int code = error.optInt("Code");
				throw new LeapException(code, LocalizedStringBase.getInstance().getString(code, error.optString("Message")), DOMAIN);
			}
			// A missing or null Data gives null, which the void operations ignore. Otherwise the
			// raw JSON value is returned for the caller to cast.
			return reply.isNull("Data") ? null : reply.get("Data");
		} catch (IOException e) {
			throw failure(e);
		} catch (JSONException e) {
			throw failure(e);
		} finally {
			// The connection is released on success, on a server error and on an I/O or JSON
			// failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * I/O and JSON failures become code 0, with the localized text for code 0 and the cause kept
	 * in exception.
	 */
	private static LeapException failure(Exception e) {
		LeapException le = new LeapException(0, LocalizedStringBase.getInstance().getString(0, null), DOMAIN);
		le.exception = e;
		return le;
	}
}
