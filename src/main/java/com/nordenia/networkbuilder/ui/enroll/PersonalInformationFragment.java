/*
 * Drives the personal-information step of enrollment: it collects two drawn signatures, validates
 * the form, sends it to the server, and moves to the next step when the server accepts it. The
 * enrollment JSON is loaded into `data` in onResume and saved back in onPause, so `data` is the
 * state that the Next handler and the response handlers share. Each server call goes through
 * MessengerTask with a message-type string, and its reply comes back to onResponse, which picks a
 * handler by that same string. With the PP variant, a reply chain runs from PPVerifyAddress
 * through PPValidateEnrollee to address checking and then navigation. Otherwise ValidateEnrollee
 * leads straight to address checking.
 */
package com.nordenia.networkbuilder.ui.enroll;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.networkbuilder.core.cashcarry.entity.EnrollPojo;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.core.common.entity.ResultAddr;
import com.nordenia.networkbuilder.core.common.entity.ValidateAddressResponse;
import com.nordenia.networkbuilder.core.enroll.EnrollPersonalInformationInterface;
import com.nordenia.networkbuilder.core.enroll.EnrollmentNavegationManager;
import com.nordenia.networkbuilder.core.enroll.entity.Lead;
import com.nordenia.networkbuilder.core.enroll.entity.LookupLeads;
import com.nordenia.networkbuilder.core.enroll.entity.SubmitEnroll;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.networkbuilder.util.TotalsHelper;
import com.nordenia.partyplanning.core.enroll.JsonExtraData;
import com.nordenia.partyplanning.core.enroll.entity.ZipBlock;
import com.nordenia.partyplanning.core.enroll.entity.ZipLookup;
import com.nordenia.partyplanning.core.entity.responses.VerifyAddressesResponse;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.gallery3d.utils.Utils;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformationFragment extends BaseFragment implements TaskListener, View.OnClickListener {
    public static final boolean DEBUG = false;

    /**
     * Request codes passed to SignDialgoFragment.newInstance so the dialog knows which document is
     * being signed: 1 for policies and procedures, 2 for terms and conditions.
     */
    public static final int SIGN_POLICE = 1;
    public static final int SIGN_TERMS = 2;

    /**
     * Enrollment state deserialized from the navigation manager in onResume and serialized back in
     * onPause; the Next handler replaces it with enrollInterface.getData() before sending.
     */
    private EnrollPojo data;

    /**
     * Created in onViewCreated, which the fragment lifecycle runs before onResume, so it is set by
     * the time onResume reads getJsonData().
     */
    private EnrollmentNavegationManager enm;

    /**
     * Read from the "MemberType" argument; "Promoter" adds a password check to the Next validation
     * and the value is forwarded to the next step's arguments.
     */
    private String memberType;

    @Inject
    private EnrollPersonalInformationInterface enrollInterface;

    @Inject private AuthenticatorService authenticatorService;

    private TotalsHelper mTotalsHelper = new TotalsHelper();

    private Button lookupMailingZipButton;
    private Button lookupShippingZipButton;
    private Button signPolice;
    private Button signTerms;

    /**
     * Records which zip button issued the pending PPZipLookup: true for mailing, false for
     * shipping. The single shared response handler uses it to decide which field and button to
     * update.
     */
    private boolean zipMailingLookup = false;

    /**
     * Receives the policies signature from the sign dialog; a null result resets the button to
     * "sign", and a non-null result marks it "resign".
     */
    private SignDialgoFragment.SignaturePoliceDialogListener signaturePoliceDialogListener =
            new SignDialgoFragment.SignaturePoliceDialogListener() {

                @Override
                public void onAcceptClick(String signatureBase64) {
                    PersonalInformationFragment.this.imagePoliceBase64 = signatureBase64;

                    if (signatureBase64 == null) {
                        signPolice.setText(getResources().getString(R.string.stencil__enroll_sign));
                    }
                    else {
                        signPolice.setText(getResources().getString(R.string.stencil__enroll_resign));
                    }

                    //Return to normal.
                    boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                    // Phones are put back into portrait after signing; tablets keep whatever
                    // orientation they had.
                    if (!isTablet) {
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                }
            };

    /**
     * Base64 policies signature, null while unsigned; being a fragment field it outlives view
     * recreation, which is why onViewCreated re-derives the button label from it.
     */
    private String imagePoliceBase64;


    /**
     * Base64 terms signature, null while unsigned; handled exactly like imagePoliceBase64 but by
     * the condition listener.
     */
    private String imageConditionBase64;

    /**
     * Same flow as the policies listener, but it stores into imageConditionBase64 and relabels the
     * terms button.
     */
    private SignDialgoFragment.SignatureConditionDialogListener signatureConditionDialogListener =
            new SignDialgoFragment.SignatureConditionDialogListener() {

                @Override
                public void onAcceptClick(String signatureBase64) {
                    PersonalInformationFragment.this.imageConditionBase64 = signatureBase64;

                    if (signatureBase64 == null) {
                        signTerms.setText(getResources().getString(R.string.stencil__enroll_sign));
                    }
                    else {
                        signTerms.setText(getResources().getString(R.string.stencil__enroll_resign));
                    }

                    //Return to normal.
                    boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                    if (!isTablet) {
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates without attaching to the container, as the fragment framework attaches the
        // returned view itself.
        return inflater.inflate(R.layout
                .stencil__fragment_enroll_personal_information, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gives the totals helper the view to bind to; onResume later feeds it data.totals and
        // refreshes it.
        mTotalsHelper.onViewCreated(view, savedInstanceState);

        signPolice = (Button) view.findViewById(R.id.networkbuilder__enroll_sign);
        // The sign buttons are optional in the layout; when one is absent its signature is not
        // demanded by the Next validation below.
        if (signPolice != null) {
            signPolice.setOnClickListener(this);
            if (imagePoliceBase64 == null) {
                signPolice.setText(view.getResources().getString(R.string.stencil__enroll_sign));
            }
            else {
                signPolice.setText(view.getResources().getString(R.string.stencil__enroll_resign));
            }
        }

        signTerms = (Button) view.findViewById(R.id.networkbuilder__enroll_sign_term);
        if (signTerms != null) {
            signTerms.setOnClickListener(this);
            if (imageConditionBase64 == null) {
                signTerms.setText(view.getResources().getString(R.string.stencil__enroll_sign));
            }
            else {
                signTerms.setText(view.getResources().getString(R.string.stencil__enroll_resign));
            }
        }


        // Built here because getFragmentTitle and later next() need the activity; the title of
        // this step comes from the manager rather than a resource.
        enm = new EnrollmentNavegationManager(getActivity());
        String title = enm.getFragmentTitle(this);
        getActivity().setTitle(title);

        ActionBarCustomizationUtil.makeActionBar(title,
                getString(R.string.stencil__next),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An expired purchase stops the Next action entirely; only the purchase
                        // notification is shown.
                        if (authenticatorService.validatePurchaseExpiration()) {
                            BaseFragmentActivity.notifyPurchase();
                        }
                        else {
                            boolean failValidation = false;
                            // memberType is read when the button is clicked, after the assignment
                            // further down in onViewCreated has run.
                            if (memberType.equals("Promoter")) {
                                //Check password.

                                if (!enrollInterface.hasValidPassword()) {
                                    DialogFragment dialog = MyAlertDialogFragment.newInstance(
                                            PersonalInformationFragment.this, getResources(),
                                            "Password mismatch");
                                    showDialogOnTop(dialog);
                                    failValidation = true;
                                }
                            }

                            // Later checks run only if the password check passed, so at most one
                            // error dialog appears per tap.
                            boolean validateAll = !failValidation;

                            if (validateAll) {
                                //Check policies.
                                if ((signTerms != null && imageConditionBase64 == null)
                                        || (signPolice != null && imagePoliceBase64 == null)) {
                                    // Only one missing-signature message is shown at a time, and
                                    // policies is reported before terms.
                                    if (imagePoliceBase64 == null) {
                                        DialogFragment dialog = MyAlertDialogFragment.newInstance(
                                                PersonalInformationFragment.this, getResources(),
                                                "Please sign Policies and Procedures");
                                        showDialogOnTop(dialog);
                                    }
                                    else if (imageConditionBase64 == null) {
                                        DialogFragment dialog = MyAlertDialogFragment.newInstance(
                                                PersonalInformationFragment.this, getResources(),
                                                "Please sign Terms and Conditions");
                                        showDialogOnTop(dialog);
                                    }
                                }
                                else {
                                    // check(true) is the final gate; when it fails nothing is sent
                                    // and no message is raised here.
                                    if (check(true)) {
                                        // fillAddress runs before getData, so the data read next
                                        // reflects whatever fillAddress has done.
                                        enrollInterface.fillAddress();

                                        try {
                                            data = enrollInterface.getData();

                                            // Signatures are copied into the payload only when
                                            // present, so an unsigned document leaves whatever the
                                            // payload already held.
                                            if (imagePoliceBase64 != null) {
                                                data.submitEnroll.Consultant.Signatures //
                                                .PoliciesProcedures =
                                                        PersonalInformationFragment.this
                                                                .imagePoliceBase64;
                                            }

                                            if (imageConditionBase64 != null) {
                                                data.submitEnroll.Consultant.Signatures //
                                                .TermsConditions =
                                                        PersonalInformationFragment.this
                                                                .imageConditionBase64;
                                            }

                                            // PP builds send only the address JSON for
                                            // verification first; the enrollee is validated later
                                            // from processAddressVerification. Other builds
                                            // validate the enrollee directly.
                                            if (Utils.hasPP(getActivity())) {
                                                MessengerTask.execute(getActivity(),
                                                        PersonalInformationFragment.this,
                                                        JsonExtraData.getJsonAddress(data),
                                                        "PPVerifyAddress");
                                            }
                                            else {
                                                MessengerTask.execute(getActivity(),
                                                        PersonalInformationFragment.this,
                                                        gson.toJson(data.validateEnrollee),
                                                        "ValidateEnrollee");
                                            }
                                        }
                                        catch (LeapException e) {
                                            // A failure to build the data is only logged; no
                                            // request goes out and the user stays on this screen.
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }
                        }
                    }
                }, getActivity()
        );

        // Set after the action bar listener is registered, which works only because that listener
        // reads the field lazily at click time.
        memberType = getArguments().getString("MemberType");
        lookupMailingZipButton = (Button) view.findViewById(R.id
                .stencil__enroll_mailing_lookup_zip);
        if (lookupMailingZipButton != null) {
            // Zip lookup buttons get behaviour only in PP builds; otherwise they stay without a
            // click listener.
            if (Utils.hasPP(getActivity())) {
                lookupMailingZipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag toggles the button between two states: "Lookup" sends a request
                        // and "Clear" resets the field. The tag is set to "Clear" in
                        // proccessZipLookup once a zip block is chosen.
                        if (lookupMailingZipButton.getTag() == "Lookup") {
                            String zipCode = enrollInterface.getMailingZip();
                            // Zips shorter than five characters are ignored silently, e.g. "1234"
                            // sends nothing.
                            if (zipCode.length() >= 5) {
                                // Set before the request so the shared response handler applies
                                // the chosen block to the mailing side.
                                zipMailingLookup = true;
                                try {
                                    JSONObject lookupZipJS = new JSONObject();
                                    lookupZipJS.put("Zip", zipCode);
                                    MessengerTask.execute(getActivity(), PersonalInformationFragment
                                            .this,
                                            lookupZipJS, "PPZipLookup");
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else if (lookupMailingZipButton.getTag() == "Clear") {
                            lookupMailingZipButton.setText(
                                    getResources().getString(R.string.stencil__enroll_lookup_zip));
                            lookupMailingZipButton.setTag("Lookup");
                            enrollInterface.clearMailingZip();
                        }
                    }
                });
                // Initial state; without this tag neither branch of the click handler would match.
                lookupMailingZipButton.setTag("Lookup");
            }
        }
        lookupShippingZipButton = (Button) view.findViewById(R.id
                .stencil__enroll_shipping_lookup_zip);
        if (lookupShippingZipButton != null) {
            if (Utils.hasPP(getActivity())) {
                lookupShippingZipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lookupShippingZipButton.getTag() == "Lookup") {
                            String zipCode = enrollInterface.getShippingZip();
                            if (zipCode.length() >= 5) {
                                // False routes the shared PPZipLookup response to the shipping
                                // side.
                                zipMailingLookup = false;
                                try {
                                    JSONObject lookupZipJS = new JSONObject();
                                    lookupZipJS.put("Zip", zipCode);
                                    MessengerTask.execute(getActivity(), PersonalInformationFragment
                                            .this,
                                            lookupZipJS, "PPZipLookup");
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else if (lookupShippingZipButton.getTag() == "Clear") {
                            lookupShippingZipButton.setText(
                                    getResources().getString(R.string.stencil__enroll_lookup_zip));
                            lookupShippingZipButton.setTag("Lookup");
                            enrollInterface.clearShippingZip();
                        }
                    }
                });
                lookupShippingZipButton.setTag("Lookup");
            }
        }

        Button lookupPopupButton = (Button) view.findViewById(R.id
                .networkbuilder__enroll_lookup_leads);
        if (lookupPopupButton != null) {

            lookupPopupButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        JSONObject lookupLeadsJS = new JSONObject();
                        // Leads are looked up by the sponsor id currently on the form; the PP and
                        // non-PP message types are parsed identically in onResponse.
                        lookupLeadsJS.put("SponsorId", enrollInterface.getSponsorId());

                        if (Utils.hasPP(getActivity())) {
                            MessengerTask.execute(getActivity(), PersonalInformationFragment.this,
                                    lookupLeadsJS, "PPLookupLeads");
                        }
                        else {
                            MessengerTask.execute(getActivity(), PersonalInformationFragment.this,
                                    lookupLeadsJS, "LookupLeads");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Runs last, after all buttons are wired, handing the interface the view and member type.
        enrollInterface.onViewCreated(view, memberType);
    }

    @Override
    public void onClick(View view) {

        // Each dialog gets the current signature so an existing one can be shown. The unused
        // listener is cleared so only the matching callback can store a result.
        if (view == signPolice) {
            FragmentManager fm = getFragmentManager();
            SignDialgoFragment signDialogFragment =
                    SignDialgoFragment.newInstance(imagePoliceBase64, SIGN_POLICE);
            signDialogFragment.setListenerPolice(signaturePoliceDialogListener);
            signDialogFragment.setListenerCondition(null);
            signDialogFragment.show(fm, "fragment_sign");
        }
        else if (view == signTerms) {
            FragmentManager fm = getFragmentManager();
            SignDialgoFragment signDialogFragment =
                    SignDialgoFragment.newInstance(imageConditionBase64, SIGN_TERMS);
            signDialogFragment.setListenerCondition(signatureConditionDialogListener);
            signDialogFragment.setListenerPolice(null);
            signDialogFragment.show(fm, "fragment_sign");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads data from the navigation manager on every resume, which discards any in-memory
        // edits not saved by onPause.
        data = gson.fromJson(enm.getJsonData(), EnrollPojo.class);
        enrollInterface.setData(data);

        // Totals come from the freshly loaded data so the summary reflects the stored enrollment.
        mTotalsHelper.mTotals = data.totals;
        mTotalsHelper.updateTotals(TotalsHelper.ENROLL);

    }

    /**
     * Extracts the "SubmitEnroll" object from the stored JSON. If the key is missing, "{}" is
     * parsed, giving a SubmitEnroll with only its defaults, e.g. {"Other":1} yields an empty
     * object. Malformed JSON falls back to a new SubmitEnroll.
     */
    private SubmitEnroll getSubmitEnrollFromJson() {
        String jsonData = enm.getJsonData();
        SubmitEnroll enroll;
        try {

            JSONObject jsonObj = new JSONObject(jsonData);
            String submit = "{}";
            if (jsonObj.has("SubmitEnroll")) {
                submit = jsonObj.getJSONObject("SubmitEnroll").toString();
            }
            enroll = gson.fromJson(submit, SubmitEnroll.class);
        }
        catch (JSONException e) {
            e.printStackTrace();
            enroll = new SubmitEnroll();
        }
        return enroll;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the current data so the next step, or this step on resume, reads the same
        // state.
        String jsonData = gson.toJson(data);
        enm.setJsonData(jsonData);

    }

    /**
     * Navigates forward only when the addresses pass and the ErrorCode is exactly "". For example,
     * "" moves on, "2001" shows the server message, and any other code shows the message unless it
     * is "". A null ErrorCode also falls to the last branch.
     */
    private void proccessValidateEnrollResponse(ValidateAddressResponse response) {
        boolean validAddress = true;
        // A missing or empty ResultAddr list counts as valid addresses.
        if (response.ResultAddr != null) {
            if (response.ResultAddr.size() > 0) {
                validAddress = processAddress(response.ResultAddr);
            }
        }
        if (validAddress == true) {
            if (response.ResponseStatus.ErrorCode != null && response.ResponseStatus.ErrorCode
                    .equals("")) {
                try {
                    // The next fragment is resolved by the navigation manager from this one, and
                    // the member type is forwarded as its argument.
                    Fragment fragment = enm.next(PersonalInformationFragment.this);
                    String memberType = getArguments().getString("MemberType");
                    Bundle extra = new Bundle();
                    extra.putString("MemberType", memberType);
                    fragment.setArguments(extra);
                    ((MainActivity) getActivity()).addFragment(fragment);
                }
                catch (JSONException e) {
                    // Any failure to build the next fragment is only logged, leaving the user on
                    // this step.
                    e.printStackTrace();
                }
                catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                catch (InstantiationException e) {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            else if (response.ResponseStatus.ErrorCode != null && response.ResponseStatus
                    .ErrorCode.equals("2001")) {
                showDialogError(response.ResponseStatus.Message);
            }
            else if (!"".equals(response.ResponseStatus.Message)) {
                // A null Message also lands here and is shown as the default summary error text by
                // showDialogError.
                showDialogError(response.ResponseStatus.Message);
            }
        }
    }

    /**
     * Applies the server's corrected addresses to the form and reports whether neither of the
     * first two entries is "Invalid". Entries past the second are ignored. For example,
     * [ShipAddress valid, MailAddress Invalid "E1"/"Bad"] fills both fields, shows "E1-Bad" titled
     * MailAddress, and returns false.
     */
    private boolean processAddress(List<ResultAddr> resultAddr) {
        boolean validFirstAddress = true;
        boolean validSecondAddress = true;
        //Process first address.
        if (resultAddr != null && resultAddr.size() > 0) {
            ResultAddr firstAddressResult = resultAddr.get(0);
            boolean addressIsnull = firstAddressResult.Address == null;
            if (!addressIsnull) {
                Address correctedAddress = firstAddressResult.Address;
                // When the list holds exactly one entry, a "ShipAddress" correction is written to
                // both the ship and the mail fields, so the one address serves as both.
                if (firstAddressResult.Id.equals("ShipAddress")) {
                    enrollInterface.fillShipAddress(correctedAddress);
                    if (resultAddr.size() == 1) enrollInterface.fillMailAddress(correctedAddress);
                }
            }

            // Validation status is checked independently of the correction, so an invalid entry
            // with a corrected address still fills the form and shows an error.
            boolean validationStatusIsnull = firstAddressResult.ValidationStatus == null;
            if (!validationStatusIsnull) {
                String firstAddressStatus = firstAddressResult.ValidationStatus;
                if (firstAddressStatus.equals("Invalid")) {
                    String firstAddressId = firstAddressResult.Id;
                    validFirstAddress = false;
                    String firstAddressErrorCode = firstAddressResult.ErrorCode;
                    String firstAddressMessage = firstAddressResult.Message;

                    // The dialog is titled with the entry's Id and shows "code-message", e.g.
                    // "E1-Bad".
                    DialogFragment dialog = MyAlertDialogFragment.newInstance(this,
                            1, firstAddressId,
                            firstAddressErrorCode + "-" + firstAddressMessage,
                            getString(android.R.string.ok), null);
                    showDialogOnTop(dialog);
                }
            }
        }

        //Process sencond address.
        if (resultAddr != null && resultAddr.size() > 1) {
            ResultAddr secondAddressResult = resultAddr.get(1);
            boolean addressIsnull = secondAddressResult.Address == null;
            if (!addressIsnull) {
                Address correctedAddress = secondAddressResult.Address;
                // For the second entry, any Id other than "ShipAddress" is treated as the mailing
                // address.
                if (secondAddressResult.Id.equals("ShipAddress")) {
                    enrollInterface.fillShipAddress(correctedAddress);
                }
                else {
                    enrollInterface.fillMailAddress(correctedAddress);
                }
            }

            boolean validationStatusIsnull = secondAddressResult.ValidationStatus == null;
            if (!validationStatusIsnull) {
                String secondAddressStatus = secondAddressResult.ValidationStatus;
                if (secondAddressStatus.equals("Invalid")) {
                    String secondAddressId = secondAddressResult.Id;
                    validSecondAddress = false;
                    String secondAddressErrorCode = secondAddressResult.ErrorCode;
                    String secondAddressMessage = secondAddressResult.Message;

                    DialogFragment dialog = MyAlertDialogFragment.newInstance(this,
                            1, secondAddressId,
                            secondAddressErrorCode + "-" + secondAddressMessage,
                            getString(android.R.string.ok), null);
                    showDialogOnTop(dialog);
                }
            }
        }
        // Both entries are always examined, so two invalid addresses produce two stacked dialogs.
        return validFirstAddress && validSecondAddress;
    }

    /**
     * Shows the leads sorted by name in a pick list; an empty list shows nothing.
     */
    private void proccessLookupLeads(final List<Lead> leadsList) {
        if (leadsList.size() > 0) {
            Collections.sort(leadsList, new Comparator<Lead>() {

                @Override
                public int compare(Lead lead1, Lead lead2) {
                    // The names are joined with no separator and compared ignoring case, e.g.
                    // "ann"+"Lee" = "annLee" sorts before "Bob"+"Ray" = "BobRay".
                    String name1 = lead1.FirstName + lead1.LastName;
                    String name2 = lead2.FirstName + lead2.LastName;
                    return name1.compareToIgnoreCase(name2);
                }
            });
            // setup the alert builder
            ArrayAdapter<Lead> adapterLeads = new ArrayAdapter<Lead>(
                    getActivity(), android.R.layout.simple_dropdown_item_1line, leadsList);
            AlertDialog dialog = new AlertDialog.Builder(getActivity())

            .setAdapter(adapterLeads, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The adapter was built over the same list after sorting, so `which` indexes
                    // the sorted order the user saw.
                    Lead value = leadsList.get(which);
                    enrollInterface.setLeadData(value);
                }

            }).create();

            dialog.show();
        }
    }

    private void proccessZipLookup(ZipLookup zipLookup) {
        // A non-null Error skips the dialog entirely with no message to the user.
        if (zipLookup.Error == null) {
            final List<ZipBlock> zipBlockList = zipLookup.ZipBlocks;
            // ArrayAdapter displays each ZipBlock by its toString().
            if (zipBlockList.size() > 0) {

                // setup the alert builder
                ArrayAdapter<ZipBlock> adapterLeads = new ArrayAdapter<ZipBlock>(
                        getActivity(), android.R.layout.simple_dropdown_item_1line, zipBlockList);
                AlertDialog dialog = new AlertDialog.Builder(getActivity())

                .setAdapter(adapterLeads, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZipBlock value = zipBlockList.get(which);
                        // The flag set by whichever lookup button was tapped last decides the
                        // target field. Picking a block flips that button to "Clear" so the next
                        // tap resets it.
                        if (zipMailingLookup == true) {
                            enrollInterface.setMailingZipBlockData(value);
                            lookupMailingZipButton.setText(getResources().getString(
                                    R.string.stencil__enroll_lookup_zip_clear));
                            lookupMailingZipButton.setTag("Clear");

                        }
                        else {
                            enrollInterface.setShippingZipBlockData(value);
                            lookupShippingZipButton.setText(getResources().getString(
                                    R.string.stencil__enroll_lookup_zip_clear));
                            lookupShippingZipButton.setTag("Clear");
                        }
                    }

                }).create();

                dialog.show();
            }
        }
    }

    /**
     * Shows a non-cancelable error alert; a null message is replaced by the default summary error
     * string.
     */
    private void showDialogError(String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle("Error");
        if (message == null) {
            message = getString(R.string.stencil__enroll_summary_error);
        }

        // set dialog message
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Dialog visibility is delegated to the base fragment's on-top helpers.
     */
    @Override
    public void onDialogShow(DialogFragment dialog) {
        showDialogOnTop(dialog);
    }

    @Override
    public void onDialogDismis(DialogFragment dialog) {
        dismissDialogOnTop(dialog);
    }

    @Override
    public void onResponse(String messageType, String msg) {

        // Dispatches on the message type given when the request was sent; the PP and non-PP
        // validate and leads replies share parsers, and unknown types are ignored.
        if ("PPVerifyAddress".equals(messageType)) {
            VerifyAddressesResponse response = gson.fromJson(msg, VerifyAddressesResponse.class);

            processAddressVerification(response);
        }
        else if ("ValidateEnrollee".equals(messageType) || "PPValidateEnrollee".equals(
                messageType)) {
            ValidateAddressResponse response = gson.fromJson(msg, ValidateAddressResponse.class);
            proccessValidateEnrollResponse(response);
        }
        else if ("LookupLeads".equals(messageType) || "PPLookupLeads".equals(messageType)) {
            LookupLeads response = gson.fromJson(msg, LookupLeads.class);
            proccessLookupLeads(response.Leads);
        }
        else if ("PPZipLookup".equals(messageType)) {
            ZipLookup response = gson.fromJson(msg, ZipLookup.class);
            proccessZipLookup(response);
        }
    }

    @Override
    public void onError(String messageType, Exception e) {

    }

    /**
     * A null response shows a generic "Error" dialog. If neither address has a Result,
     * verification passed and the enrollee is validated next with data.validateEnrollee from the
     * Next handler; its reply returns as PPValidateEnrollee. Otherwise the shipping message is
     * shown in preference to the billing one.
     */
    private void processAddressVerification(VerifyAddressesResponse response) {
        String message;
        if (response == null) {
            DialogFragment dialog = MyAlertDialogFragment.newInstance(this,
                    1, null,
                    "Error", getString(android.R.string.ok), null);
            showDialogOnTop(dialog);
        }
        else {
            if (response.Addresses.ShipAddress.Result == null && response.Addresses.BillAddress
                    .Result == null) {
                MessengerTask.execute(getActivity(),
                        PersonalInformationFragment.this,
                        gson.toJson(data.validateEnrollee),
                        "PPValidateEnrollee");
            }
            else {
                if (response.Addresses.ShipAddress.Result != null) {
                    message = response.Addresses.ShipAddress.Result.Message;
                }
                else {
                    message = response.Addresses.BillAddress.Result.Message;
                }
                // This dialog targets getTargetFragment() rather than this fragment, unlike the
                // other dialogs here.
                DialogFragment dialog = MyAlertDialogFragment.newInstance(getTargetFragment(), 1,
                        "Error", message,
                        getString(android.R.string.ok), null);
                showDialogOnTop(dialog);
            }
        }
    }

}
