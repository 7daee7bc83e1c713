/*
 * Gson-mapped request body holding a profile id, an email and a list of name/value preferences,
 * each field marked @Expose.
 */
package com.nordenia.stencil.profiling.core.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CustomProfile {

	@Expose
	public String ProfileId;
	@Expose
	public String Email;
	@Expose
	public List<Preference> Preferences = new ArrayList<Preference>();

}
