/*
 * Plain holder for the same campaign fields as Affiliate, without Gson annotations, so JSON keys
 * match field names; TaxEnabled is a String here.
 */
package com.nordenia.shopfactor.data;

public class CampaignData {

	public String Id;
	public String Name;
	public String TaxEnabled;
	public String FreigthProgram;
	public String MerchantVendor;
	public String MerchantUser;
	public String MerchantPassword;
	public String Realm;
	public String FacebookTitle;
	public String FacebookDesc;
	public String FacebookImageUrl;
	public String MessageSms;

	public String AttributionLink;
}
