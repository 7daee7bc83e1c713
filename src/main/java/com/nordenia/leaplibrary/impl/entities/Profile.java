/*
 * Converts a profile to and from the JSON that is kept on the device and sent to the server.
 * Subscribed accounts and extensions are nested as arrays. toLCVO adds the registration fields on
 * top of toJSON. findExtension matches on name, application and account, treating null and empty
 * codes as equal. writeExtension, however, replaces an extension by name alone.
 */
package com.nordenia.leaplibrary.impl.entities;

import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.json.JSONAble;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscriber's profile as the platform server keeps it. The PIN and the secret question and
 * answer are only set on a profile that is being registered; rememberPin stays on this device.
 */
public class Profile implements JSONAble {

	public String subscriberId;
	public String username;
	public String email;
	public String firstName;
	public String lastName;
	public String anonymousId;
	public boolean rememberPin;
	public List<SubscribedAccount> subscribedAccounts = new ArrayList<SubscribedAccount>();
	public List<Extension> extensions = new ArrayList<Extension>();
	public String pin;
	public String secretQuestion;
	public String secretAnswer;

	/** The extension of that name in that application and account, or null. */
	public ExtensionVO findExtension(String name, String appCode, String accountCode) {
		for (Extension extension : extensions) {
			// For example, an extension with appCode "" matches a lookup with appCode null, while
			// appCode "A" matches only "A".
			if (extension.name.equals(name) && same(extension.appCode, appCode) && same(extension.accountCode, accountCode)) {
				return extension;
			}
		}
		return null;
	}

	/** Adds the extension, replacing the one of the same name. */
	public void writeExtension(Extension extension) {
		for (int i = 0; i < extensions.size(); i++) {
			// Matches on name only, so an extension of that name in another application or account
			// is replaced too. The first match is replaced and keeps its position in the list.
			if (extensions.get(i).name.equals(extension.name)) {
				extensions.set(i, extension);
				return;
			}
		}
		extensions.add(extension);
	}

	/** The registration form of this profile, with its PIN and secret question. */
	public JSONObject toLCVO() throws JSONException {
		// The PIN and the secret fields are added only here. The JSON from toJSON, which is what
		// the device stores, never carries them.
		return toJSON().put("Pin", pin).put("SecretQuestion", secretQuestion).put("SecretAnswer", secretAnswer);
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("SubscriberId", subscriberId);
		jo.put("Username", username);
		jo.put("Email", email);
		jo.put("FirstName", firstName);
		jo.put("LastName", lastName);
		jo.put("AnonymousId", anonymousId);
		// RememberPin is written too, so the device copy keeps it across a save and load.
		jo.put("RememberPin", rememberPin);
		JSONArray accounts = new JSONArray();
		for (SubscribedAccount account : subscribedAccounts) {
			accounts.put(new JSONObject().put("AccountCode", account.accountCode).put("CorporateId", account.corporateId));
		}
		jo.put("SubscribedAccounts", accounts);
		JSONArray ext = new JSONArray();
		for (Extension extension : extensions) {
			ext.put(extension.toJSON());
		}
		jo.put("Extensions", ext);
		return jo;
	}

	@Override
	public void fromJSON(JSONObject jo) throws JSONException {
		subscriberId = jo.optString("SubscriberId", null);
		username = jo.optString("Username", null);
		email = jo.optString("Email", null);
		firstName = jo.optString("FirstName", null);
		lastName = jo.optString("LastName", null);
		anonymousId = jo.optString("AnonymousId", null);
		// optBoolean gives false when RememberPin is absent.
		rememberPin = jo.optBoolean("RememberPin");
		// Both lists are cleared before they are filled, so reading into a reused Profile replaces
		// its entries rather than appending. A missing array leaves the list empty.
		subscribedAccounts.clear();
		JSONArray accounts = jo.optJSONArray("SubscribedAccounts");
		for (int i = 0; accounts != null && i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			subscribedAccounts.add(new SubscribedAccount(account.optString("AccountCode", null), account.optString("CorporateId", null)));
		}
		extensions.clear();
		JSONArray ext = jo.optJSONArray("Extensions");
		for (int i = 0; ext != null && i < ext.length(); i++) {
			extensions.add(Extension.fromJSON(ext.getJSONObject(i)));
		}
	}

	/**
	 * Treats null and empty as the same code: same(null, "") is true, while same("A", null) is
	 * false.
	 */
	private static boolean same(String a, String b) {
		return (a == null || a.length() == 0) ? (b == null || b.length() == 0) : a.equals(b);
	}
}
