/*
 * Gson model of an anonymous user's contact details, keyed by AnonymousId, each field exposed
 * under its own name.
 */
package com.nordenia.shopfactor.data;

import com.google.gson.annotations.Expose;

public class AnonymousUserInfo {

	@Expose
	public String AnonymousId;
	@Expose
	public String FirstName;
	@Expose
	public String LastName;
	@Expose
	public String Email;
    @Expose
    public String Mobile;
}
