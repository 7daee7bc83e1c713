/*
 * An extension serialized as a JSON object with five fields. Profile holds a profile's extensions
 * and calls these package-private converters.
 */
package com.nordenia.leaplibrary.impl.entities;

import com.nordenia.leaplibrary.api.vo.ExtensionVO;

import org.json.JSONException;
import org.json.JSONObject;

/** An extension of a profile, scoped to an application and an account. */
public class Extension extends ExtensionVO {

	public Extension() {
	}

	public Extension(String name, String type, String value, String appCode, String accountCode) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.appCode = appCode;
		this.accountCode = accountCode;
	}

	JSONObject toJSON() throws JSONException {
		return new JSONObject().put("Name", name).put("Type", type).put("Value", value)
				.put("AppCode", appCode).put("AccountCode", accountCode);
	}

	/**
	 * Each missing key becomes null through optString with a null fallback, so a partial object
	 * still yields an Extension.
	 */
	static Extension fromJSON(JSONObject jo) {
		return new Extension(jo.optString("Name", null), jo.optString("Type", null), jo.optString("Value", null),
				jo.optString("AppCode", null), jo.optString("AccountCode", null));
	}
}
