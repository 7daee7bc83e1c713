/*
 * Plain mutable holder for every value that IPManager.fillRecurringCreditCard sends when setting
 * up a recurring card contract. All fields are strings, including amounts, dates, counts and
 * flags, so their format is whatever the caller writes, and it reaches the query untouched. Fields
 * left unset stay null. There is no constructor or validation, so callers decide which fields are
 * required.
 */
package com.nordenia.gateway.ipayment.entity;

public class RecurringCreditCard {
	 public String userName;
     public String password;
     public String vendor;
     public String dayPhone;
     public String nightPhone;
     public String fax;
     public String customerID;
     public String customerName;
     public String firstName;
     public String lastName;
     public String title;
     public String department;
     public String street1;
     public String street2;
     public String street3;
     public String city;
     public String stateID;
     public String province;
     public String zip;
     public String countryID;
     public String email;
     public String mobile;
     public String contractID;
     public String contractName;
     public String billAmt;
     public String totalAmt;
     public String taxAmt;
     public String startDate;
     public String endDate;
     public String billingPeriod;
     public String billingInterval;
     public String maxFailures;
     public String failureInterval;
     public String emailCustomer;
     public String emailMerchant;
     public String emailCustomerFailure;
     public String emailMerchantFailure;
     public String ccAccountNum;
     public String ccExpdate;
     public String ccNameOnCard;
     public String ccStreet;
     public String ccZip;
     public String extData;
     
}
