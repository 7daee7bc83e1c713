/*
 * Model of a product's custom1 JSON: contact, booth, hashtag and a schedule of day, date and
 * from/to hours, which Util reads.
 */
package com.nordenia.dsa.core.products;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Pojo implements Serializable {

	@Expose
	public String email;
	@Expose
	public String company;
	@Expose
	public String HourTo;
	@Expose
	public String HourFrom;
	@Expose
	public String booth;
	@Expose
	public String day;
	@Expose
	public String hashtag;
	@Expose
	public String date;
	@Expose
	public String contact;
	
}
