package com.nordenia.leaplibrary.commons.json;

import org.json.JSONException;
import org.json.JSONObject;

/** A value object that the library sends and reads as JSON. */
public interface JSONAble {

	JSONObject toJSON() throws JSONException;

	void fromJSON(JSONObject jo) throws JSONException;
}
