/*
 * Gson model of one affiliate in AffiliateResponse: identity, tax flag, freight program, merchant
 * settings, Facebook share texts, SMS message, start time, banner and attribution link. Every
 * field carries @Expose for a Gson that filters on it, and @SerializedName fixes the JSON keys.
 */
package com.nordenia.shopfactor.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Affiliate {

	@Expose
	@SerializedName("Id")
	public String Id;
	@Expose
	@SerializedName("Name")
	public String Name;
	/**
	 * Boxed, so it stays null when the key is absent.
	 */
	@Expose
	@SerializedName("TaxEnabled")
	public Boolean TaxEnabled;
	@Expose
	@SerializedName("FreigthProgram")
	public String FreigthProgram;
	@Expose
	@SerializedName("MerchantVendor")
	public String MerchantVendor;
	@Expose
	@SerializedName("MerchantUser")
	public String MerchantUser;
	@Expose
	@SerializedName("MerchantPassword")
	public String MerchantPassword;
	@Expose
	@SerializedName("Realm")
	public String Realm;
	@Expose
	@SerializedName("FacebookTitle")
	public String FacebookTitle;
	@Expose
	@SerializedName("FacebookDesc")
	public String FacebookDesc;
	@Expose
	@SerializedName("FacebookImageUrl")
	public String FacebookImageUrl;
	@Expose
	@SerializedName("StartAt")
	public String StartAt;
	@Expose
	@SerializedName("MessageSms")
	public String MessageSms;
	@Expose
	public String BannerImage;
	/** The campaign link the share menu sends (LFCampaignData "AttributionLink"). */
	@Expose
	@SerializedName("AttributionLink")
	public String AttributionLink;

	/** The school list shows the name. */
	@Override
	public String toString() {
		return Name;
	}

}
