/*
 * A Name/Value string pair for one preference, mapped by Gson through its @Expose fields.
 */
package com.nordenia.stencil.profiling.core.entity;

import com.google.gson.annotations.Expose;

public class Preference {
	@Expose
	public String Name;

	@Expose
	public String Value;

	public Preference(String name, String value) {
		Name = name;
		Value = value;
	}

}
