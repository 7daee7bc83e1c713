/*
 * Gson model of the affiliate list reply, with optional Warning and Error blocks.
 */
package com.nordenia.shopfactor.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AffiliateResponse {

	/**
	 * Starts empty, so it is non-null when the key is missing, unless the reply sets it to null.
	 */
	@Expose
	@SerializedName("Affiliates")
	public List<Affiliate> Affiliates = new ArrayList<Affiliate>();
	@Expose
	@SerializedName("Warning")
	public Warning Warning;
	/**
	 * This package's Error class, which shadows java.lang.Error here.
	 */
	@Expose
	@SerializedName("Error")
	public Error Error;

}
