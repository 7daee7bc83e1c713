/*
 * Gson model of a booth's contact and postal details, with every field marked @Expose.
 */
package com.nordenia.dsa.core.products;

import com.google.gson.annotations.Expose;

public class PojoCatalog {

	@Expose
	public String booth;
	@Expose
	public String address;
	@Expose
	public String city;
	@Expose
	public String state;
	@Expose
	public String country;
	@Expose
	public String ZIP;
	@Expose
	public String phone;
	@Expose
	public String email;
	
	
}
