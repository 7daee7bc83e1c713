/*
 * Gson-mapped reply to a custom profile request, carrying the profile id, classification,
 * aspiration and preference list.
 */
package com.nordenia.stencil.profiling.core.entity.responses;

import com.google.gson.annotations.Expose;
import com.nordenia.stencil.profiling.core.entity.Preference;

import java.util.ArrayList;
import java.util.List;

public class CustomProfileResponse {
	@Expose
	public String ProfileId;
	@Expose
	public String Classification;
	@Expose
	public String Aspiration;
	@Expose
	public List<Preference> Preferences = new ArrayList<Preference>();

	/**
	 * Scans Preferences in order and returns the first match's Value; a key not present yields the
	 * string "0", never null.
	 */
	public String getValue(String key) {
		for (Preference preference : Preferences) {
			if (preference.Name.equals(key)) {
				return preference.Value;
			}
		}
		return "0";
	}

}
