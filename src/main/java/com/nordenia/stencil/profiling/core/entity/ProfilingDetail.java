/*
 * Stored profiling result: profile id, email, a preference map and a profile map whose
 * Classification and Aspiration entries the fragments read and write.
 */
package com.nordenia.stencil.profiling.core.entity;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class ProfilingDetail {
	@Expose
	public String profileId;
	@Expose
	public String email;
	@Expose
	public Map<String, String> preferences = new HashMap<String, String>();
	@Expose
	public Map<String, String> profile = new HashMap<String, String>();
}
