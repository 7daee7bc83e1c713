/*
 * Builds query parameters for two remote credit-card calls, one that sets up a recurring card
 * contract and one that charges a card, and picks the endpoint for each. The constructor reads the
 * settings once through CommonsService, and a URL found there replaces the built-in defaults for
 * the life of the manager. Callers fill a RecurringCreditCard or ProcessCreditCard and turn it
 * into an ordered name/value list with the matching fill method. They then pass that list, with
 * the URL from the matching getter, to IPGatewayTask, which appends the encoded list to the URL
 * and sends it as a GET.
 */
package com.nordenia.gateway.ipayment;

import android.content.Context;

import com.nordenia.gateway.ipayment.entity.ProcessCreditCard;
import com.nordenia.gateway.ipayment.entity.RecurringCreditCard;
import com.nordenia.stencil.lib.core.commons.CommonsService;
import com.nordenia.stencil.lib.core.commons.entity.Setting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class IPManager {

	/**
	 * IPGatewayTask joins the encoded query straight onto the URL, which is why both defaults end
	 * in "?". A configured URL needs the same ending, or the first parameter runs into the path.
	 */
	private static final String WS_URL_RECURRING_CREDITCARD_DEFAULT = "https://gateway.epaymentsnetwork.com/admin/ws/recurring.asmx/AddRecurringCreditCard?";
    private static final String WS_URL_PROCCESS_CREDITCARD_DEFAULT  = "https://gateway.epaymentsnetwork.com/admin/ws/recurring.asmx/ProcessCreditCard?";
    
    private String paymentUserName = null;
    private String paymentPassword = null;
    /**
     * Stays null unless a "PaymentsNetworkUrl" setting exists, and null is what makes both getters
     * fall back to the defaults.
     */
    private String paymentURL = null;

	private Context ctx;
	private CommonsService commonModuleManager;

	public IPManager(Context ctx, CommonsService commonModuleManager) {
		this.ctx = ctx;
		this.commonModuleManager = commonModuleManager;
		// Runs in the constructor so the getters see the configured URL from the first call;
		// settings changed later are not picked up by this instance.
		loadSetting();

	}

	/**
	 * Scans every setting without stopping at the first match, so if the key appears more than
	 * once the last value wins; all other keys are ignored.
	 */
	private void loadSetting() {
		List<Setting> settings = commonModuleManager.getSettings();
		for (int i = 0; i < settings.size(); i++) {
			Setting setting = settings.get(i);
			if (setting.key.equals("PaymentsNetworkUrl")) {
				paymentURL = setting.value;
			} 
		}
	}

	public List<BasicNameValuePair> fillRecurringCreditCard(
			RecurringCreditCard recurring) {
		// URLEncodedUtils.format keeps list order, so the query lists fields in exactly this
		// sequence. Each RecurringCreditCard field becomes one parameter named after the field
		// with a capital first letter. No validation or defaults are applied here.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("UserName", recurring.userName));
		params.add(new BasicNameValuePair("Password", recurring.password));
		params.add(new BasicNameValuePair("Vendor", recurring.vendor));
		params.add(new BasicNameValuePair("DayPhone", recurring.dayPhone));
		params.add(new BasicNameValuePair("NightPhone", recurring.nightPhone));
		params.add(new BasicNameValuePair("Fax", recurring.fax));
		// Data customer
		params.add(new BasicNameValuePair("CustomerID", recurring.customerID));
		params.add(new BasicNameValuePair("CustomerName",
				recurring.customerName));
		params.add(new BasicNameValuePair("FirstName", recurring.firstName));
		params.add(new BasicNameValuePair("LastName", recurring.lastName));
		params.add(new BasicNameValuePair("Title", recurring.title));
		params.add(new BasicNameValuePair("Department", recurring.department));
		// Address
		params.add(new BasicNameValuePair("Street1", recurring.street1));
		params.add(new BasicNameValuePair("Street2", recurring.street2));
		params.add(new BasicNameValuePair("Street3", recurring.street3));
		params.add(new BasicNameValuePair("City", recurring.city));
		params.add(new BasicNameValuePair("StateID", recurring.stateID));
		params.add(new BasicNameValuePair("Province", recurring.province));
		params.add(new BasicNameValuePair("Zip", recurring.zip));
		params.add(new BasicNameValuePair("CountryID", recurring.countryID));
		params.add(new BasicNameValuePair("Email", recurring.email));
		params.add(new BasicNameValuePair("Mobile", recurring.mobile));
		// Data contract
		params.add(new BasicNameValuePair("ContractID", recurring.contractID));
		params.add(new BasicNameValuePair("ContractName",
				recurring.contractName));
		params.add(new BasicNameValuePair("BillAmt", recurring.billAmt));
		params.add(new BasicNameValuePair("TaxAmt", recurring.taxAmt));
		params.add(new BasicNameValuePair("TotalAmt", recurring.totalAmt));
		params.add(new BasicNameValuePair("StartDate", recurring.startDate));
		params.add(new BasicNameValuePair("EndDate", recurring.endDate));
		params.add(new BasicNameValuePair("BillingPeriod",
				recurring.billingPeriod));
		params.add(new BasicNameValuePair("BillingInterval",
				recurring.billingInterval));
		params.add(new BasicNameValuePair("MaxFailures", recurring.maxFailures));
		params.add(new BasicNameValuePair("FailureInterval",
				recurring.failureInterval));
		params.add(new BasicNameValuePair("EmailCustomer",
				recurring.emailCustomer));
		params.add(new BasicNameValuePair("EmailMerchant",
				recurring.emailMerchant));
		params.add(new BasicNameValuePair("EmailCustomerFailure",
				recurring.emailCustomerFailure));
		params.add(new BasicNameValuePair("EmailMerchantFailure",
				recurring.emailMerchantFailure));
		// Credit card
		params.add(new BasicNameValuePair("CcAccountNum",
				recurring.ccAccountNum));
		params.add(new BasicNameValuePair("CcExpdate", recurring.ccExpdate));
		params.add(new BasicNameValuePair("CcNameOnCard",
				recurring.ccNameOnCard));
		params.add(new BasicNameValuePair("CcStreet", recurring.ccStreet));
		params.add(new BasicNameValuePair("CcZip", recurring.ccZip));
		params.add(new BasicNameValuePair("ExtData", recurring.extData));
		return params;
	}
	/**
	 * Same pattern for a single charge. The card is given by the ccInfoKey value, not by
	 * account-number and expiry fields, and is sent along with the amount, invoice number and
	 * extra data.
	 */
	public List<BasicNameValuePair> fillProccessCreditCard(
			ProcessCreditCard proccess) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("UserName", proccess.userName));
		params.add(new BasicNameValuePair("Password", proccess.password));
		params.add(new BasicNameValuePair("Vendor", proccess.vendor));
		params.add(new BasicNameValuePair("CcInfoKey", proccess.ccInfoKey));
		params.add(new BasicNameValuePair("Amount", proccess.amount));
		params.add(new BasicNameValuePair("InvNum", proccess.invNum));
		params.add(new BasicNameValuePair("ExtData", proccess.extData));
		return params;
	}
	/**
	 * When a URL is configured, this and getProccesURL return the same value, so one setting
	 * serves both calls; only the defaults differ.
	 */
	public String getRecurringURL() {
		return (paymentURL != null)? paymentURL : WS_URL_RECURRING_CREDITCARD_DEFAULT;
	}
	
	public String getProccesURL() {
		return (paymentURL != null)? paymentURL : WS_URL_PROCCESS_CREDITCARD_DEFAULT;
	}
}
