/*
 * Builds the payloads that a checkout sends out: a member-search JSON object from the checkout's
 * customer, and gateway Request objects for authorizing a card, capturing, and voiding by merchant
 * reference number. The two authorization builders copy the same card, expiry and billing fields.
 * They differ only in where the customer profile and reference number come from: a CheckOutPojo or
 * a PartyOrderPojo. Both turn the card amount into cents through getAmountGatewayOP. The two list
 * checks inspect gateway responses afterward: one looks for any response carrying an error, the
 * other for any response at all.
 */
package com.nordenia.partyplanning.core.checkout;

import android.app.Activity;

import com.nordenia.gateway.optimal.entity.BillingDetails;
import com.nordenia.gateway.optimal.entity.CardExpiry;
import com.nordenia.gateway.optimal.entity.Profile;
import com.nordenia.gateway.optimal.entity.Request;
import com.nordenia.gateway.optimal.entity.Response;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.networkbuilder.util.Utils;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.core.entity.Card;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.partyplanning.core.entity.PartyOrderPojo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OptimalPaymentUtils {

    public static final String TAG_DEBUG = "resourcesLF";

    /**
     * Customer must be non-null. The check passes when at least one of first or last name is
     * non-empty, so a customer with only a last name qualifies; it fails when both are null or
     * empty.
     */
    public static boolean isValidSearchMember(CheckOutPojo checkOutPojo){
        return (checkOutPojo.Customer.FirstName != null && checkOutPojo.Customer.FirstName.length() > 0) ||
                (checkOutPojo.Customer.LastName != null && checkOutPojo.Customer.LastName.length() > 0);
    }

    /**
     * The corporate ID comes from Utils.getCurrentMemberId, which may throw LeapException. Member
     * fields are copied as they are, and org.json's put removes the key for a null value, so null
     * names or contact fields leave those keys out. MemberType is always the fixed value
     * "Customer".
     */
    public static JSONObject getSearchMemberJson(Activity act, MobileLibraryManager libraryManager, CheckOutPojo checkOutPojo) throws JSONException, LeapException {
        String corporateID = Utils.getCurrentMemberId(act, libraryManager);
        JSONObject memberJS = new JSONObject();
        Consumer consumer = checkOutPojo.Customer;
        memberJS.put("CorporateId", corporateID);
        memberJS.put("MemberType", "Customer");
        memberJS.put("MemberId", consumer.MemberId);
        memberJS.put("SponsorId", consumer.SponsorID);
        memberJS.put("FirstName", consumer.FirstName);
        memberJS.put("LastName", consumer.LastName);
        memberJS.put("Email", consumer.Email);
        memberJS.put("Phone", consumer.Phone);
        return memberJS;
    }

    /**
     * Math.round returns a long, so the string never has a decimal point; for example, 25.5
     * becomes 2550.0 and then "2550".
     */
    public static String getAmountGatewayOP(double amount) {
        // The gateway expects the amount in cents
        return String.valueOf(Math.round(amount * 100));
    }

    /**
     * card.Address_2 and mCheckOutPojo.Customer must be non-null, or a NullPointerException is
     * thrown. The party ID becomes the merchant reference number, the same kind of value that
     * getRequestGatewayCapture and getRequestGatewayVoidAuth take.
     */
    public static Request getRequestGateway(Card card, CheckOutPojo mCheckOutPojo) {
        CardExpiry expiry = new CardExpiry();
        expiry.month = card.ExpirationMonth;
        expiry.year = card.ExpirationYear;
        com.nordenia.gateway.optimal.entity.Card auxCard = new com.nordenia.gateway.optimal.entity.Card();
        auxCard.cardNum = card.Number;
        auxCard.cvv = card.CVV;
        auxCard.cardExpiry = expiry;
        Profile profile = new Profile();
        profile.firstName = mCheckOutPojo.Customer.FirstName;
        profile.lastName = mCheckOutPojo.Customer.LastName;
        profile.email = mCheckOutPojo.Customer.Email;
        BillingDetails billingDetails = new BillingDetails();
        billingDetails.street = card.Address_2.Address1;
        billingDetails.state = card.Address_2.State;
        billingDetails.city = card.Address_2.City;
        billingDetails.zip = card.Address_2.Zip;
        Request requestAuth = new Request();
        requestAuth.profile = profile;
        requestAuth.billingDetails = billingDetails;
        requestAuth.card = auxCard;
        // dupCheck is set false in every request builder of this class.
        requestAuth.dupCheck = false;
        requestAuth.merchantRefNum = mCheckOutPojo.partyId;
        requestAuth.amount = getAmountGatewayOP(card.Amount);
        return requestAuth;
    }

    /**
     * Works like getRequestGateway, but the profile comes from data.party.HostOrder.Customer and
     * the reference number from data.PartyId. party, HostOrder and Customer must all be non-null.
     */
    public static Request getRequestGatewayAuth(Card card, PartyOrderPojo data) {
        CardExpiry expiry = new CardExpiry();
        expiry.month = card.ExpirationMonth;
        expiry.year = card.ExpirationYear;
        com.nordenia.gateway.optimal.entity.Card auxCard = new com.nordenia.gateway.optimal.entity.Card();
        auxCard.cardNum = card.Number;
        auxCard.cvv = card.CVV;
        auxCard.cardExpiry = expiry;
        Profile profile = new Profile();
        profile.firstName = data.party.HostOrder.Customer.FirstName;
        profile.lastName = data.party.HostOrder.Customer.LastName;
        profile.email = data.party.HostOrder.Customer.Email;
        BillingDetails billingDetails = new BillingDetails();
        billingDetails.street = card.Address_2.Address1;
        billingDetails.state = card.Address_2.State;
        billingDetails.city = card.Address_2.City;
        billingDetails.zip = card.Address_2.Zip;
        Request requestAuth = new Request();
        requestAuth.profile = profile;
        requestAuth.billingDetails = billingDetails;
        requestAuth.card = auxCard;
        requestAuth.dupCheck = false;
        requestAuth.merchantRefNum = data.PartyId;
        requestAuth.amount = getAmountGatewayOP(card.Amount);
        return requestAuth;
    }

    /**
     * Only the reference number and dupCheck are set; card, profile, billing and amount stay
     * unset.
     */
    public static Request getRequestGatewayCapture(String merchantRefNum) {
        Request requestCapture = new Request();
        requestCapture.merchantRefNum = merchantRefNum;
        requestCapture.dupCheck = false;
        return requestCapture;
    }

    /**
     * Has the same shape as the capture request: reference number and dupCheck only.
     */
    public static Request getRequestGatewayVoidAuth(String merchantRefNum) {

        Request requestVoidAuth = new Request();
        requestVoidAuth.merchantRefNum = merchantRefNum;
        requestVoidAuth.dupCheck = false;
        return requestVoidAuth;
    }

    /*
    Returns true if a request returned any error, returns false instead
     */
    public static boolean hasErrorsAuth(List<Response> mResponsesAuth) {

        // Stops at the first response with a non-null error. An empty list gives false, and a null
        // list throws.
        boolean executeVoidAuth = false;
        for (Response response : mResponsesAuth) {
            if (response.error != null) {
                executeVoidAuth = true;
                break;
            }
        }
        return executeVoidAuth;
    }

    /*
    Returns true if the list holds any response, returns false instead
     */
    public static boolean hasErrorCapture(List<Response> mResponsesCapture) {

        boolean executeVoidCapture = false;
        // Only the count matters; response contents are never read, so a single error-free
        // response still yields true.
        if( mResponsesCapture.size() > 0){
            executeVoidCapture = true;
        }
        return executeVoidCapture;
    }
}
