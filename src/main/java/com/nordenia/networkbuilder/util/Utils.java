/*
 * Static helpers for screens that handle payments. One finds the current member's corporate id by
 * matching the profile's subscribed accounts against the app's ACCOUNT_CODE string. Two pull
 * parsers walk payment-gateway XML responses and copy chosen element texts into a ResponseIPayment
 * or a ResponseGateway. Both parsers write the shared volatile parsingComplete flag when they
 * finish. The rest format a number with a dot decimal separator, format today's date, and route a
 * fragment to its host activity.
 */
package com.nordenia.networkbuilder.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.nordenia.gateway.ipayment.entity.ResponseIPayment;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.SubscribedAccountVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.leaplibrary.impl.entities.SubscribedAccount;
import com.nordenia.networkbuilder.core.cashcarry.entity.ResponseGateway;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Utils {

    /**
     * Element names matched exactly, case included, by parseXML; its message tag is lowercase,
     * while parseAuthXML matches a capitalized Message.
     */
    private static final String IPAYMENT_PROCCESS_PNREF = "PNRef";
    private static final String IPAYMENT_PROCCESS_RESULT = "Result";
    private static final String IPAYMENT_PROCCESS_AUTHCODE = "AuthCode";
    private static final String IPAYMENT_PROCCESS_MESSAGE = "message";

    private static final String IPAYMENT_RECURRING_CUSTOMER_KEY = "CustomerKey";
    private static final String IPAYMENT_RECURRING_CONTRACT_KEY = "ContractKey";
    private static final String IPAYMENT_RECURRING_CCINFO_KEY = "CcInfoKey";
    private static final String IPAYMENT_RECURRING_CHECKINFO_KEY = "CheckInfoKey";
    private static final String IPAYMENT_RECURRING_CODE = "code";
    private static final String IPAYMENT_RECURRING_ERROR = "error";
    private static final String IPAYMENT_RECURRING_PARTNER = "Partner";
    private static final String IPAYMENT_RECURRING_VENDOR = "Vendor";
    private static final String IPAYMENT_RECURRING_USERNAME = "Username";

    /* GATEWAY XML */
    private static final String RESULT = "Result";
    /**
     * Element names matched exactly by parseAuthXML; names shared with the constants above still
     * map to separate fields of a separate response type.
     */
    private static final String RESP_MSG = "RespMSG";
    private static final String MESSAGE = "Message";
    private static final String AUTH_CODE = "AuthCode";
    private static final String PNREF = "PNRef";
    private static final String HOST_CODE = "HostCode";
    private static final String GET_CVRESULT = "GetCVResult";
    private static final String GET_AVSRESULT = "GetAVSResult";
    private static final String GET_AVSRESULTTXT = "GetAVSResultTXT";
    private static final String GET_STREE_MATCHTXT = "GetStreetMatchTXT";
    private static final String GET_ZIP_MATCHTXT = "GetZipMatchTXT";
    private static final String GET_COMERCIALCARD = "GetCommercialCard";
    private static final String EXTDATA = "ExtData";

    /**
     * Starts true; each parser sets it to false only after reaching END_DOCUMENT without an
     * exception, and nothing here sets it back to true; volatile so another thread sees the write.
     */
    public static volatile boolean parsingComplete = true;

    /**
     * Returns the corporate id of the first subscribed account whose code equals the ACCOUNT_CODE
     * string resource, or "" when no account matches, the list is empty or the profile service
     * throws LeapException.
     */
    public static String getCurrentMemberId(Context context, MobileLibraryManager mobileLibraryManager) {

        String accountId = "";

        try {

            Profile rProfile = mobileLibraryManager.getProfileService()
                    .getCurrentProfile();
            List<SubscribedAccount> accountsList = rProfile.subscribedAccounts;

            for (int i = 0; i < accountsList.size(); i++) {
                SubscribedAccountVO rAccount = accountsList.get(i);
                // Same resource value on every pass; the comparison is exact and case-sensitive.
                String accountCode = context.getString(R.string.ACCOUNT_CODE);
                if (rAccount.getAccountCode().equals(accountCode)) {
                    accountId = rAccount.getCorporateId();
                    break;
                }
            }

        } catch (LeapException e) {

        }

        // Still "" if the LeapException catch was taken, so callers cannot tell a failure from a
        // missing account.
        return accountId;

    }

    /**
     * Walks the parser from its current event to END_DOCUMENT. The most recent TEXT is kept in
     * text, and each END_TAG whose name is listed below copies it into the matching field. Fields
     * with no matching element stay "".
     */
    public static ResponseIPayment parseXML(XmlPullParser myParser) {

        System.out.println(myParser.toString());

        int event;
        // Holds the text of the last TEXT event seen. An element with no text of its own, such as
        // an empty tag, gets whatever text came before it, which may come from an earlier element
        // or from whitespace between tags.
        String text=null;

        // Customer information
        String customerKey = "";
        String contractKey = "";
        String ccInfoKey = "";
        String checkInfoKey = "";
        String code = "";
        String error = "";
        String partner = "";
        String vendor = "";
        String userName = "";

        // Transaction information
        String result = "";
        String authCode = "";
        String pNRef = "";
        String message = "";


        try {
            event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                // Null for TEXT events, but it is only compared in the END_TAG case, where the
                // parser supplies a name.
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;
                    case XmlPullParser.END_TAG:

                        // Example: <CustomerKey>42</CustomerKey> gives TEXT "42" and then END_TAG
                        // CustomerKey, so customerKey becomes "42". Unlisted names are ignored,
                        // and a repeated name overwrites the earlier value.
                        if (name.equals(IPAYMENT_RECURRING_CUSTOMER_KEY)) {
                            customerKey = text;
                        } else if (name.equals(IPAYMENT_RECURRING_CONTRACT_KEY)) {
                            contractKey = text;
                        } else if (name.equals(IPAYMENT_RECURRING_CCINFO_KEY)) {
                            ccInfoKey = text;
                        } else if (name.equals(IPAYMENT_RECURRING_CHECKINFO_KEY)) {
                            checkInfoKey = text;
                        } else if (name.equals(IPAYMENT_RECURRING_CODE)) {
                            code = text;
                        } else if (name.equals(IPAYMENT_RECURRING_ERROR)) {
                            error = text;
                        } else if (name.equals(IPAYMENT_RECURRING_PARTNER)) {
                            partner = text;
                        } else if (name.equals(IPAYMENT_RECURRING_VENDOR)) {
                            vendor = text;
                        } else if (name.equals(IPAYMENT_RECURRING_USERNAME)) {
                            userName = text;
                        } else if (name.equals(IPAYMENT_PROCCESS_RESULT)) {
                            result = text;
                        } else if (name.equals(IPAYMENT_PROCCESS_AUTHCODE)) {
                            authCode = text;
                        } else if (name.equals(IPAYMENT_PROCCESS_PNREF)) {
                            pNRef = text;
                        }  else if (name.equals(IPAYMENT_PROCCESS_MESSAGE)) {
                            message = text;
                        }

                        break;
                }

                // next() reports whitespace between tags as TEXT too, which is why text may hold
                // whitespace when an END_TAG arrives.
                event = myParser.next();
            }
            // Reached only when the whole document was read; after an exception the flag keeps its
            // earlier value.
            parsingComplete = false;
        } catch (Exception e) {
            // Any parse or I/O error ends the walk; the fields keep what was collected so far, so
            // a partial response is still returned.
            e.printStackTrace();
        }

        // Arguments are positional, so their order here must match ResponseIPayment.create's
        // parameter order.
        return ResponseIPayment.create(
                customerKey,
                contractKey,
                ccInfoKey,
                checkInfoKey,
                code,
                error,
                partner,
                vendor,
                userName,
                result,
                authCode,
                pNRef,
                message);
    }

    /**
     * Same last-text-then-end-tag scheme as parseXML, mapped onto thirteen gateway fields. For
     * example, <Result>0</Result> followed by <RespMSG>Approved</RespMSG> leaves result "0" and
     * respMesg "Approved".
     */
    public static ResponseGateway parseAuthXML(XmlPullParser myParser) {

        System.out.println(myParser.toString());

        int event;
        String text=null;

        // Result pull information
        String result = "";
        String respMesg = "";
        String message = "";
        String authCode = "";
        String pnref = "";
        String hostCode = "";
        String cvResult = "";
        String avsResult = "";
        String avsResultTXT = "";
        String streetMatchTXT = "";
        String zipMatchTXT = "";
        String commercialCard = "";
        String extData = "";

        try {
            event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;
                    case XmlPullParser.END_TAG:

                        // Matching is exact, so lowercase result or message elements are not
                        // picked up here.
                        if (name.equals(RESULT)) {
                            result = text;
                        } else if (name.equals(RESP_MSG)) {
                            respMesg = text;
                        } else if (name.equals(MESSAGE)) {
                            message = text;
                        } else if (name.equals(AUTH_CODE)) {
                            authCode = text;
                        } else if (name.equals(PNREF)) {
                            pnref = text;
                        } else if (name.equals(HOST_CODE)) {
                            hostCode = text;
                        } else if (name.equals(GET_CVRESULT)) {
                            cvResult = text;
                        } else if (name.equals(GET_AVSRESULT)) {
                            avsResult = text;
                        } else if (name.equals(GET_AVSRESULTTXT)) {
                            avsResultTXT = text;
                        } else if (name.equals(GET_STREE_MATCHTXT)) {
                            streetMatchTXT = text;
                        } else if (name.equals(GET_ZIP_MATCHTXT)) {
                            zipMatchTXT = text;
                        } else if (name.equals(GET_COMERCIALCARD)) {
                            commercialCard = text;
                        } else if (name.equals(EXTDATA)) {
                            extData = text;
                        }

                        break;
                }

                event = myParser.next();
            }
            // As in parseXML, this runs only after a complete walk and shares the one static flag.
            parsingComplete = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Positional arguments; their order must stay in step with ResponseGateway.create.
        return ResponseGateway.create(
                result,
                respMesg,
                message,
                authCode,
                pnref,
                hostCode,
                cvResult,
                avsResult,
                avsResultTXT,
                streetMatchTXT,
                zipMatchTXT,
                commercialCard,
                extData);
    }

    /**
     * Uses the default-locale number format with exactly decimals fraction digits, at least one
     * integer digit and no grouping. 0.5 with 2 decimals gives "0.50", not ".50". Rounding follows
     * the format's default half-even mode, so 2.5 with 0 decimals gives "2".
     */
    public static String formatNumber(double number, int decimals) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(decimals);
        nf.setMinimumFractionDigits(decimals);
        nf.setMinimumIntegerDigits(1);
        nf.setGroupingUsed(false);
        // With grouping off, a comma can only be the locale's decimal separator. For example,
        // 1234.5 in a comma-decimal locale first formats as "1234,50" and becomes "1234.50".
        return nf.format(number).replace(",", ".");
    }

    /**
     * Today's date in the device's default time zone, as a two-digit month, two-digit day and
     * four-digit year joined by hyphens; a new formatter is made per call, so no formatter is
     * shared between threads.
     */
    public static String dateToString() {
        DateFormat df = new SimpleDateFormat("MM-dd-yyyy");
        Date dobj = Calendar.getInstance().getTime();
        return df.format(dobj);
    }


    /**
     * Shows the next step of a wizard in its host: the catalog viewer (a cash & carry order starts
     * from its cart) or the main screen.
     */
    public static void addFragment(Activity host, Fragment fragment) {
        // Any host that is not a Gallery is cast to BaseFragmentActivity, so the host must be one
        // of the two or a ClassCastException is thrown.
        if (host instanceof Gallery) {
            ((Gallery) host).addFragment(fragment);
        } else {
            ((BaseFragmentActivity) host).addFragment(fragment);
        }
    }
}
