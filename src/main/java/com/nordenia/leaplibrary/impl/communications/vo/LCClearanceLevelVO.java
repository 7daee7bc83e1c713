package com.nordenia.leaplibrary.impl.communications.vo;

import com.nordenia.leaplibrary.commons.json.JSONAble;

import org.json.JSONException;
import org.json.JSONObject;

/** One clearance: an action (Assign or Revoke) on a realm and ring, until a date. */
public class LCClearanceLevelVO implements JSONAble {

	public String action;
	public String realm;
	public String ring;
	public String expiresAt;

	@Override
	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("Action", action).put("Realm", realm).put("Ring", ring).put("ExpiresAt", expiresAt);
	}

	@Override
	public void fromJSON(JSONObject jo) throws JSONException {
		action = jo.optString("Action", null);
		realm = jo.optString("Realm", null);
		ring = jo.optString("Ring", null);
		expiresAt = jo.optString("ExpiresAt", null);
	}
}
