package com.nordenia.shopfactor.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The affiliates endpoint's reply. Data starts as an empty list, so an absent key yields an empty list.
 */
public class SchoolResponse {

	@Expose
	@SerializedName("Data")
	private List<Affiliate> Data = new ArrayList<Affiliate>();

	public List<Affiliate> getData() {
		return Data;
	}
}
