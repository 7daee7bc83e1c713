/*
 * Collects the buyer's contact details and shipping and billing addresses for one checkout step.
 * On view creation it parses the shared checkout JSON into a CheckOutPojo, prefills the form from
 * the profile's anonymous-user extension (or adds a create-account fragment when that extension is
 * absent) and shows the order totals. Next runs the form check, copies the addresses into the pojo
 * and sends them for server verification; onResponse applies the verified addresses and contact
 * data, stores the JSON in preferences and in the cart row, then hands on the next step. Cancel
 * finishes the activity.
 */
package com.nordenia.shopfactor.checkout;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.core.common.entity.OrderTotal;
import com.nordenia.networkbuilder.core.common.entity.ResultAddr;
import com.nordenia.networkbuilder.core.common.entity.ValidateAddressResponse;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.networkbuilder.util.TotalsHelper;
import com.nordenia.networkbuilder.util.Utils;
import com.nordenia.partyplanning.core.checkout.JsonExtraData;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.shopfactor.data.AnonymousUserInfo;
import com.nordenia.shopfactor.settings.CreateAccountFragment;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.analytics.LFCampaignData;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.commons.CommonsService;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.NumberUtils;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;

public class InfoFragment extends BaseFragment implements TaskListener {
    @Inject
    private MobileLibraryManager mobileLibraryManager;

    @Inject
    private CommonsService commonModuleManager;

    @Inject
    private AuthenticatorService authenticatorModule;

    @Inject
    private LFCampaignData campaignData;

    /**
     * Extension whose JSON value holds the anonymous user's FirstName, LastName, Email and Mobile.
     */
    private static final String EXTENSION_ANONYMOUS_USERINFO = "AnonymousUserInfo";


    /**
     * Form inputs bound in onViewCreated; each address set maps onto the Address fields Address1,
     * Address2, Zip, State and City.
     */
    private PopupEditText shopfactorCheckoutFirstname, shopfactorCheckoutLastname, shopfactorCheckoutMobilePhone, shopfactorCheckoutEmail, shopfactorInfoShippingAdderss1, shopfactorInfoShippingAdderss2, shopfactorInfoShippingZip, shopfactorInfoShippingState, shopfactorInfoShippingCity, shopfactorInfoBillingAdderss1, shopfactorInfoBillingAdderss2, shopfactorInfoBillingZip, shopfactorInfoBillingState, shopfactorInfoBillingCity;
    private RadioGroup rdgShippingAddress;
    private LinearLayout shopfactorBillingAddressLayout;
    private LinearLayout sponsorshipMailingAddressLayout;
    private TextView sponsorshipShippingAddressTv;

    /**
     * Working copy of the checkout state, parsed from the stored JSON in onViewCreated and written
     * back after verification.
     */
    private CheckOutPojo mCheckOutPojo;

    /**
     * A separate instance from the activity's, reading and writing the same preferences key.
     */
    private CheckoutNavegationManager navigationManager;
    /**
     * Renders the totals section once it is given the pojo's totals near the end of onViewCreated.
     */
    private TotalsHelper mTotalsHelper = new TotalsHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shopfactor__fragment_checkout_info, container, false);
    }

    /**
     * Create de views and set their events
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTotalsHelper.onViewCreated(view, savedInstanceState);

        // Must exist before makeActionBar below, which asks it for this step's title.
        navigationManager = new CheckoutNavegationManager(getActivity());


        TextView shopfactorCheckoutTitle = (TextView) view.findViewById(R.id.shopfactor__checkout_title);
        shopfactorCheckoutTitle.setTextColor(getResources().getColor(R.color.stencil__blue));
        // The campaign Name fills the title placeholder; any failure falls back to an empty name
        // so the title is still set.
        try {
            shopfactorCheckoutTitle.setText(getString(R.string.shopfactor__checkout_title, campaignData.getCampaignValue("Name")));
        } catch (Exception e) {
            shopfactorCheckoutTitle.setText(getString(R.string.shopfactor__checkout_title, ""));
            e.printStackTrace();
        }

        shopfactorCheckoutFirstname = (PopupEditText) view.findViewById(R.id.shopfactor__checkout_firstname);
        shopfactorCheckoutLastname = (PopupEditText) view.findViewById(R.id.shopfactor__checkout_lastname);
        shopfactorCheckoutMobilePhone = (PopupEditText) view.findViewById(R.id.shopfactor__checkout_mobile_phone);
        shopfactorCheckoutEmail = (PopupEditText) view.findViewById(R.id.shopfactor__checkout_email);

        sponsorshipMailingAddressLayout = (LinearLayout) view.findViewById(R.id.sponsorship_mailing_address_layout);
        shopfactorInfoShippingAdderss1 = (PopupEditText) view.findViewById(R.id.shopfactor__info_shipping_adderss1);
        shopfactorInfoShippingAdderss2 = (PopupEditText) view.findViewById(R.id.shopfactor__info_shipping_adderss2);
        shopfactorInfoShippingZip = (PopupEditText) view.findViewById(R.id.shopfactor__info_shipping_zip);
        shopfactorInfoShippingState = (PopupEditText) view.findViewById(R.id.shopfactor__info_shipping_state);
        shopfactorInfoShippingCity = (PopupEditText) view.findViewById(R.id.shopfactor__info_shipping_city);

        sponsorshipShippingAddressTv = (TextView) view.findViewById(R.id.sponsorship_shipping_address_tv);

        rdgShippingAddress = (RadioGroup) view.findViewById(R.id.rdgShippingAddress);
        // Shows the billing block only for the different-address option. It is attached before
        // shopfactorBillingAddressLayout is bound, which works because the listener runs only on a
        // later change of selection.
        rdgShippingAddress.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdbCASameAddress) {
                    shopfactorBillingAddressLayout.setVisibility(View.GONE);
                } else if (checkedId == R.id.rdbCADifferentAddress) {
                    shopfactorBillingAddressLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        shopfactorBillingAddressLayout = (LinearLayout) view.findViewById(R.id.shopfactor__billing_address_layout);
        shopfactorInfoBillingAdderss1 = (PopupEditText) view.findViewById(R.id.shopfactor__info_billing_adderss1);
        shopfactorInfoBillingAdderss2 = (PopupEditText) view.findViewById(R.id.shopfactor__info_billing_adderss2);
        shopfactorInfoBillingZip = (PopupEditText) view.findViewById(R.id.shopfactor__info_billing_zip);
        shopfactorInfoBillingState = (PopupEditText) view.findViewById(R.id.shopfactor__info_billing_state);
        shopfactorInfoBillingCity = (PopupEditText) view.findViewById(R.id.shopfactor__info_billing_city);

        /*
         * Include a Cancel and Next button in the Action Bar by using the
         * classe ActionBarCustomizationUtil
         */
        ActionBarCustomizationUtil.makeActionBar(navigationManager.getFragmentTitle(this), getString(R.string.stencil__next), 0, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (check(true)) {

                    verifiyAddress();
                }
            }
        }, getString(R.string.stencil__cancel), 0, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();

            }
        }, getActivity());


        // With nothing stored this parses "{}", so fields such as Customer can be null and are
        // handled as absent below.
        mCheckOutPojo = gson.fromJson(navigationManager.getJsonData(), CheckOutPojo.class);
        try {
            /*
             * load the user information by reading the extension "AnonymousUserInfo" of the current profile
             */

            Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
            // A present extension prefills the contact fields; without it a CreateAccountFragment
            // is added on top of this one in content_frame under the same "CheckOut" tag, leaving
            // this fragment underneath.
            ExtensionVO anonymousUserInfoExtension = authenticatorModule.getExtension(profile, EXTENSION_ANONYMOUS_USERINFO);
            if (anonymousUserInfoExtension != null) {
                String value = anonymousUserInfoExtension.getValue();
                AnonymousUserInfo aui = gson.fromJson(value, AnonymousUserInfo.class);

                shopfactorCheckoutFirstname.setText(aui.FirstName);
                shopfactorCheckoutLastname.setText(aui.LastName);
                shopfactorCheckoutEmail.setText(aui.Email);
                shopfactorCheckoutMobilePhone.setText(aui.Mobile);
                // Addresses are prefilled only when the checkout JSON already carries a Customer.
                if (mCheckOutPojo.Customer != null) {
                    shopfactorInfoShippingAdderss1.setText(mCheckOutPojo.Customer.ShipAddress.Address1);
                    shopfactorInfoShippingAdderss2.setText(mCheckOutPojo.Customer.ShipAddress.Address2);
                    shopfactorInfoShippingState.setText(mCheckOutPojo.Customer.ShipAddress.State);
                    shopfactorInfoShippingCity.setText(mCheckOutPojo.Customer.ShipAddress.City);
                    shopfactorInfoShippingZip.setText(mCheckOutPojo.Customer.ShipAddress.Zip);

                    shopfactorInfoBillingAdderss1.setText(mCheckOutPojo.Customer.BillAddress.Address1);
                    shopfactorInfoBillingAdderss2.setText(mCheckOutPojo.Customer.BillAddress.Address2);
                    shopfactorInfoBillingState.setText(mCheckOutPojo.Customer.BillAddress.State);
                    shopfactorInfoBillingCity.setText(mCheckOutPojo.Customer.BillAddress.City);
                    shopfactorInfoBillingZip.setText(mCheckOutPojo.Customer.BillAddress.Zip);
                }
            } else {
                BaseFragment fragment = new CreateAccountFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "CheckOut").commit();
            }
        } catch (LeapException e) {

        }

        // A zero order-send subtotal is treated as unset: a fresh OrderTotal takes the cart
        // subtotal as both subtotal and total. For example subtotal 42.5 gives SubtotalAmount 42.5
        // and TotalAmount 42.5 before calculate() runs.
        if (mCheckOutPojo.totals.orderSendOrderTotals.SubtotalAmount == 0) {
            mCheckOutPojo.totals.orderSendOrderTotals = new OrderTotal();
            mCheckOutPojo.totals.orderSendOrderTotals.SubtotalAmount = mCheckOutPojo.totals.subtotal;
            mCheckOutPojo.totals.orderSendOrderTotals.TotalAmount = mCheckOutPojo.totals.subtotal;
        }
        // The helper holds the same totals object as the pojo, not a copy, so whatever calculate()
        // changes is also seen through mCheckOutPojo.totals and the amount line below.
        mTotalsHelper.mTotals = mCheckOutPojo.totals;
        mTotalsHelper.mTotals.calculate();
        mTotalsHelper.updateTotals(TotalsHelper.ORDER_PUBLIC);

        TextView ammountTextView = ((TextView) view.findViewById(R.id.networkbuilder__myorder_totals_button_ammount));
        // Shows TotalAmount formatted by NumberUtils.formatNumber with 2 as its digits argument,
        // after a "$ " prefix.
        ammountTextView.setText("$ " + NumberUtils.formatNumber(mCheckOutPojo.totals.orderSendOrderTotals.TotalAmount, 2));
        ammountTextView.setVisibility(View.VISIBLE);
    }


    /**
     * Verify the Address
     */
    private void verifiyAddress() {
        //Complete the values entered in the form
        if (mCheckOutPojo.Customer == null)
            mCheckOutPojo.Customer = new Consumer();
        // Customer and both addresses are created when absent so the field copies below always
        // have objects to write into.
        if (mCheckOutPojo.Customer.ShipAddress == null)
            mCheckOutPojo.Customer.ShipAddress = new Address();
        if (mCheckOutPojo.Customer.BillAddress == null)
            mCheckOutPojo.Customer.BillAddress = new Address();
        // Shipping fields always overwrite the pojo with the text as typed; an empty field becomes
        // an empty string.
        mCheckOutPojo.Customer.ShipAddress.Address1 = shopfactorInfoShippingAdderss1.getText().toString();
        mCheckOutPojo.Customer.ShipAddress.Address2 = shopfactorInfoShippingAdderss2.getText().toString();
        mCheckOutPojo.Customer.ShipAddress.Zip = shopfactorInfoShippingZip.getText().toString();
        mCheckOutPojo.Customer.ShipAddress.City = shopfactorInfoShippingCity.getText().toString();
        mCheckOutPojo.Customer.ShipAddress.State = shopfactorInfoShippingState.getText().toString();

        // With the same-address option the billing object becomes the shipping object itself. The
        // billing fields are then ignored, and both addresses serialize identically. A different
        // billing address takes its own object again, so it does not overwrite the shipping one.
        if (rdgShippingAddress.getCheckedRadioButtonId() == R.id.rdbCASameAddress) {
            mCheckOutPojo.Customer.BillAddress = mCheckOutPojo.Customer.ShipAddress;
        } else {
            if (mCheckOutPojo.Customer.BillAddress == mCheckOutPojo.Customer.ShipAddress)
                mCheckOutPojo.Customer.BillAddress = new Address();
            mCheckOutPojo.Customer.BillAddress.Address1 = shopfactorInfoBillingAdderss1.getText().toString();
            mCheckOutPojo.Customer.BillAddress.Address2 = shopfactorInfoBillingAdderss2.getText().toString();
            mCheckOutPojo.Customer.BillAddress.Zip = shopfactorInfoBillingZip.getText().toString();
            mCheckOutPojo.Customer.BillAddress.City = shopfactorInfoBillingCity.getText().toString();
            mCheckOutPojo.Customer.BillAddress.State = shopfactorInfoBillingState.getText().toString();
        }
        //send the request for validating the address to the server

        MessengerTask.execute(getActivity(), this, JsonExtraData.getJsonAddress(mCheckOutPojo), "PPVerifyAddress");
    }

    /**
     * The task's dialog show and dismiss callbacks go through the base fragment's on-top helpers.
     */
    @Override
    public void onDialogShow(DialogFragment dialog) {
        showDialogOnTop(dialog);

    }

    @Override
    public void onDialogDismis(DialogFragment dialog) {
        dismissDialogOnTop(dialog);

    }

    /**
     * Callback for validating the Address
     *
     * @param messageType
     * @param msg
     */
    @Override
    public void onResponse(String messageType, String msg) {

        // Continues only when every address result passes; otherwise proccessValidateAddress has
        // already shown an error dialog and the form stays for correction. Customer exists here
        // because verifiyAddress created it before sending.
        if (proccessValidateAddress(gson.fromJson(msg, ValidateAddressResponse.class))) {
            //continue the process
            mCheckOutPojo.Customer.FirstName = shopfactorCheckoutFirstname.getText().toString();
            mCheckOutPojo.Customer.LastName = shopfactorCheckoutLastname.getText().toString();
            mCheckOutPojo.Customer.Email = shopfactorCheckoutEmail.getText().toString();
            mCheckOutPojo.Customer.Phone = shopfactorCheckoutMobilePhone.getText().toString();
            // The current member id is used as both enroller and sponsor.
            mCheckOutPojo.Customer.EnrollerID = Utils.getCurrentMemberId(getActivity(), mobileLibraryManager);
            mCheckOutPojo.Customer.SponsorID = mCheckOutPojo.Customer.EnrollerID;

            // A missing campaign Id is only printed; OrgUnit keeps whatever value it had.
            try {
                mCheckOutPojo.Customer.OrgUnit = campaignData.getCampaignValue("Id");
            } catch (Exception e) {
                e.printStackTrace();
            }

            /*
             * Store all the data collected in this fragment in the NavigationManager
             */
            String toJson = gson.toJson(mCheckOutPojo);
            // Stored before next() so a later getJsonData() on the shared preferences returns this
            // step's data.
            navigationManager.setJsonData(toJson);

            /*
             * Update the Cart with the information collected in this fragment
             */
            ContentUriCarts content = new ContentUriCarts(getActivity());
            ContentValues valuesCard = new ContentValues();
            valuesCard.put("extra_data", toJson);
            // The same JSON goes into the extra_data column of the cart row whose cart_id matches
            // the pojo's cartId.
            content.update(valuesCard, "cart_id=?", new String[]{mCheckOutPojo.cartId});


            /*
             * Look at the sequence of fragments for getting the next fragment in the sequence
             */
            Fragment fragment = navigationManager.next(this);


            // After the last listed step next() returns null, and that null is what gets passed
            // on. The host is handled as BaseFragmentActivity when it is one, otherwise as
            // Gallery.
            if (getActivity() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) getActivity()).addFragment(fragment);
            } else {
                ((Gallery) getActivity()).addFragment(fragment);
            }
        }
    }

    /**
     * Failures of the verification request are only printed; no dialog is shown and the step stays
     * open.
     */
    @Override
    public void onError(String messageType, Exception e) {
        e.printStackTrace();
    }


    /**
     * Returns true only when every result has an Address and a ValidationStatus other than
     * "Invalid". Results are walked in order, copying each valid billing or shipping address into
     * Customer; the first failing result shows a dialog titled with its Id and the text
     * ErrorCode-Message, then stops the loop, so addresses copied before it stay applied. For
     * example [Shipping valid, Billing Invalid] replaces ShipAddress, shows one dialog and returns
     * false.
     */
    private boolean proccessValidateAddress(ValidateAddressResponse jsonresult) {
        boolean firstOk = true;
        for (ResultAddr localResult : jsonresult.ResultAddr) {
            if (localResult.Address == null || localResult.ValidationStatus.equals("Invalid")) {
                firstOk = false;
                DialogFragment dialog = MyAlertDialogFragment.newInstance(this,
                        1, localResult.Id,
                        localResult.ErrorCode + "-" + localResult.Message,
                        getString(android.R.string.ok), null);
                showDialogOnTop(dialog);
                break;
            } else {
                // Verified addresses replace the Customer's, which the totals and the order send.
                // Results with other Ids are ignored.
                if (localResult.Id.equals("BillingAddress")) {
                    mCheckOutPojo.Customer.BillAddress = localResult.Address;
                } else if (localResult.Id.equals("ShippingAddress")) {
                    mCheckOutPojo.Customer.ShipAddress = localResult.Address;
                }
            }
        }
        return firstOk;
    }
}
