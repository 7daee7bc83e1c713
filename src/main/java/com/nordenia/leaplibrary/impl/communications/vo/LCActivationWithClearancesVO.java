/*
 * Converts an activation request to and from an org.json object that uses capitalized keys,
 * covering the account code, subscriber alias, activation code and a clearance list, and hands the
 * nested list to that list's own toJSON and fromJSON.
 */
package com.nordenia.leaplibrary.impl.communications.vo;

import com.nordenia.leaplibrary.commons.json.JSONAble;

import org.json.JSONException;
import org.json.JSONObject;

public class LCActivationWithClearancesVO implements JSONAble
{
    // AccountCode
	public String accountCode;

	// SubscriberAlias
	public String subscriberAlias;

	// ActivationCode
	public String activationCode;

	// Clearances
	public LCClearanceLevelVOList clearances;

    @Override
    public JSONObject toJSON() throws JSONException 
    {
    	JSONObject jo = new JSONObject();
    	
    	jo.put("AccountCode", this.accountCode);
    	jo.put("SubscriberAlias", this.subscriberAlias);
    	jo.put("ActivationCode", this.activationCode);
    	// clearances must be assigned before this call, or it throws; the array it returns is
    	// nested under the Clearances key.
    	jo.put("Clearances", this.clearances.toJSON());
    	
    	return jo;
    }

	@Override
    public void fromJSON(JSONObject jo) throws JSONException 
	{
		this.accountCode = jo.getString("AccountCode");
		this.subscriberAlias = jo.getString("SubscriberAlias");
		this.activationCode = jo.getString("ActivationCode");
		
		// Parsing fills the existing clearances object rather than creating one, so it must be
		// assigned first; getJSONArray throws JSONException when Clearances is absent.
		this.clearances.fromJSON(jo.getJSONArray("Clearances"));
	}
}
