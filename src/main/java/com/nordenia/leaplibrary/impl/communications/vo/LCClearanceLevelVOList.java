/*
 * A list of clearances that converts to and from a JSON array by handing each element to
 * LCClearanceLevelVO.
 */
package com.nordenia.leaplibrary.impl.communications.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LCClearanceLevelVOList extends ArrayList<LCClearanceLevelVO> {

	private static final long serialVersionUID = 1L;

	public JSONArray toJSON() throws JSONException {
		JSONArray ja = new JSONArray();
		for (LCClearanceLevelVO clearance : this) {
			ja.put(clearance.toJSON());
		}
		return ja;
	}

	public void fromJSON(JSONArray ja) throws JSONException {
		// The list is cleared first, so afterwards it holds exactly the array's clearances, in
		// array order.
		clear();
		for (int i = 0; i < ja.length(); i++) {
			LCClearanceLevelVO clearance = new LCClearanceLevelVO();
			clearance.fromJSON(ja.getJSONObject(i));
			add(clearance);
		}
	}
}
