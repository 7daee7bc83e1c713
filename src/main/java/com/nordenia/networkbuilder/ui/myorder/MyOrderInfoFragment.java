/*
 * Collects the shipping and billing addresses for an order, plus an optional customer search and
 * zip lookups, and moves to the next order step once the addresses pass a web service check. The
 * order is held in `data`. It is decoded from the navigation manager's JSON in onViewCreated,
 * changed by the button handlers and by the service responses, and written back to the manager in
 * onPause. Every request goes out through MessengerTask with a message type string. The same
 * string comes back in onResponse, which decodes the reply with gson and hands it to the matching
 * process method. When `Utils.hasPP` is true, the PP variants of each request are used, and only
 * then are the zip lookup buttons wired.
 */
package com.nordenia.networkbuilder.ui.myorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.core.common.entity.ResultAddr;
import com.nordenia.networkbuilder.core.common.entity.ValidateAddressResponse;
import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.networkbuilder.core.myorder.MyOrderNavegationManager;
import com.nordenia.networkbuilder.core.myorder.MyOrderPersonalInformationInterface;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.networkbuilder.ui.widget.MyOrderTotalsView;
import com.nordenia.networkbuilder.util.SharedMenu;
import com.nordenia.partyplanning.core.enroll.entity.ZipBlock;
import com.nordenia.partyplanning.core.enroll.entity.ZipLookup;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.partyplanning.core.entity.responses.SearchMemberConsumerResponse;
import com.nordenia.partyplanning.core.entity.responses.VerifyAddressesResponse;
import com.nordenia.partyplanning.core.myorder.JsonExtraData;
import com.nordenia.partyplanning.core.myorder.entity.OrderPojo;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.gallery3d.utils.Utils;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class show the shipping and billing address interface </p>
 */
public class MyOrderInfoFragment extends BaseFragment implements View.OnClickListener, TaskListener {

    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Injected form controller. Every read or write of the customer and address fields goes
     * through it, so this class never touches those views directly.
     */
    @Inject
    private MyOrderPersonalInformationInterface personalInformationInterface;

    private Button searchCustomerButton;
    private Button lookupBillingZipButton;
    private Button lookupShippingZipButton;

    /**
     * Working copy of the order. It is decoded in onViewCreated. Its submitOrder is replaced on
     * Next and its Customer is set by a one-member search. It is serialized back to the navigation
     * manager in onPause.
     */
    private OrderPojo data;
    /**
     * Created in onViewCreated. onPause and both success paths that call next() rely on it being
     * set.
     */
    private MyOrderNavegationManager navigationManager;

    protected Totals mTotals = new Totals();
    protected MyOrderTotalsView mTotalsView;
    /**
     * Shared by both zip lookup buttons, because both send the same "PPZipLookup" request. It is
     * true after a billing lookup and false after a shipping lookup, and the item picked in the
     * result dialog goes to whichever side clicked last.
     */
    private boolean zipMailingLookup = false;
    /**
     * Read from the Session preference "TO_NB". When true, the action bar gets a Cancel button as
     * well as Next.
     */
    private boolean fromNbCheckin;
	/**
	 * Taken from the "MemberType" argument. It is given to the form controller and copied into the
	 * arguments of the next fragment.
	 */
	private String memberType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_myorder_shippig_information, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //init navigation manager
        navigationManager = new MyOrderNavegationManager(getActivity());
        // A cart sent from the cart screen (Session "TO_NB_DATA") becomes the order, once.
        String cart = getActivity().getSharedPreferences("Session", Activity.MODE_PRIVATE).getString("TO_NB_DATA", "{}");
        // "{}" is both the default and the reset value, meaning no pending cart. Resetting it
        // after the copy makes a later onViewCreated read the order saved by onPause instead of
        // importing the cart again.
        if (!cart.equals("{}")) {
            navigationManager.setJsonData(cart);
            getActivity().getSharedPreferences("Session", Activity.MODE_PRIVATE).edit().putString("TO_NB_DATA", "{}").commit();
        }
        // The order comes from whichever JSON the manager holds now: the imported cart or the
        // state saved by a previous onPause.
        data = gson.fromJson(navigationManager.getJsonData(), OrderPojo.class);
        String title = navigationManager.getFragmentTitle(this);
        SharedMenu sharedMenu = new SharedMenu(getActivity());

        fromNbCheckin = getActivity().getSharedPreferences("Session", Activity.MODE_PRIVATE).getBoolean("TO_NB", false);

        // Two action bar layouts. Check-in or the "orders" shared menu gets Next and Cancel. Any
        // other entry gets Next only, and its Next handler does the same work.
        if (fromNbCheckin || sharedMenu.getMenuShared().equals("orders")) {
            ActionBarCustomizationUtil.makeActionBar(title, getString(R.string.stencil__next), 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            personalInformationInterface.fillAddress();
                            // Nothing is sent unless check(true) passes. On success, the reply
                            // arrives later in onResponse, and only a verification that passes
                            // there moves to the next screen.
                            if (check(true)) {
                                try {
                                    // The submit order is refreshed from the form before the
                                    // verification request, so onPause saves the edited addresses
                                    // even when verification fails.
                                    data.submitOrder = personalInformationInterface.getSubmitOrder(data.submitOrder);
                                    // The PP flag selects both the request body and the message
                                    // type. JsonExtraData builds the "PPVerifyAddress" request,
                                    // and getAddressJson builds the "VerifyAddress" request, whose
                                    // answers are handled by different process methods.
                                    if (Utils.hasPP(getActivity())) {
                                        MessengerTask.execute(getActivity(), MyOrderInfoFragment.this, JsonExtraData.getJsonAddress(personalInformationInterface.getShippingAddress(), personalInformationInterface.getBillingAddress()),
                                                "PPVerifyAddress");
                                    } else {
                                        MessengerTask.execute(getActivity(), MyOrderInfoFragment.this, getAddressJson(personalInformationInterface.getShippingAddress(), personalInformationInterface.getBillingAddress()),
                                                "VerifyAddress");
                                    }
                                } catch (JSONException e) {
                                    // Both exceptions are only printed, so the user stays on this
                                    // screen with no message.
                                    e.printStackTrace();
                                } catch (LeapException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    getString(R.string.stencil__cancel), 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both Session keys are reset before going home, so the next visit is
                            // neither treated as a check-in nor fed the old cart.
                            getActivity().getSharedPreferences("Session", Activity.MODE_PRIVATE).edit().putBoolean("TO_NB",false).commit();
                            getActivity().getSharedPreferences("Session", Activity.MODE_PRIVATE).edit().putString("TO_NB_DATA","{}").commit();
                            ((MainActivity) getActivity()).goHome();
                        }
                    }, getActivity()
            );
        } else {
            ActionBarCustomizationUtil.makeActionBar(title, getString(R.string.stencil__next),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            personalInformationInterface.fillAddress();
                            if (check(true)) {
                                try {
                                    data.submitOrder = personalInformationInterface.getSubmitOrder(data.submitOrder);
                                    if (Utils.hasPP(getActivity())) {
                                        MessengerTask.execute(getActivity(), MyOrderInfoFragment.this, JsonExtraData.getJsonAddress(personalInformationInterface.getShippingAddress(), personalInformationInterface.getBillingAddress()),
                                                "PPVerifyAddress");
                                    } else {
                                        MessengerTask.execute(getActivity(), MyOrderInfoFragment.this, getAddressJson(personalInformationInterface.getShippingAddress(), personalInformationInterface.getBillingAddress()),
                                                "VerifyAddress");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (LeapException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    getActivity()
            );
        }
        // The search button has no anonymous listener. The fragment's own onClick handles it, and
        // the "Search" tag puts it in search mode to start.
        searchCustomerButton = (Button) view.findViewById(R.id.stencil__myorder_personal_search_btn);
        searchCustomerButton.setTag("Search");
        searchCustomerButton.setOnClickListener(this);
        
        lookupBillingZipButton = (Button) view.findViewById(R.id.stencil__myorder_billing_lookup_zip);
        // Either lookup button may be absent from the layout. Without the PP flag it gets neither
        // a listener nor a tag and does nothing.
        if (lookupBillingZipButton != null) {
            if (Utils.hasPP(getActivity())) {
            	lookupBillingZipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tags are compared by reference. This matches because every setTag call
                        // here passes a string literal, and equal literals are the same interned
                        // String.
                        if (lookupBillingZipButton.getTag() == "Lookup") {
                            String zipCode = personalInformationInterface.getBillingZip();
                            // Zips shorter than five characters are ignored, so "1234" sends
                            // nothing. Five or more, such as "12345" or "12345-6789", sends a
                            // lookup.
                            if (zipCode.length() >= 5) {
                                zipMailingLookup = true;
                                try {
        	                        JSONObject lookupZipJS = new JSONObject();
        	                        lookupZipJS.put("Zip", zipCode);
                                    MessengerTask.execute(getActivity(), MyOrderInfoFragment.this, lookupZipJS,
                                            "PPZipLookup");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // When tag is clear
                        } else if (lookupBillingZipButton.getTag() == "Clear") {
                            // Clear mode undoes a picked zip block: the label and tag go back to
                            // Lookup and the billing zip data is cleared through the controller.
                            lookupBillingZipButton.setText(getResources().getString(R.string.stencil__enroll_lookup_zip));
                            lookupBillingZipButton.setTag("Lookup");
                            personalInformationInterface.clearBillingZip();
                        }
                    }
            	});
            	// The tag is set after the listener is attached, so the first click always takes
            	// the Lookup branch.
            	lookupBillingZipButton.setTag("Lookup");
            }
        }
        
        lookupShippingZipButton = (Button) view.findViewById(R.id.stencil__myorder_shipping_lookup_zip);
        if (lookupShippingZipButton != null) {
            if (Utils.hasPP(getActivity())) {
                lookupShippingZipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //When tag is lookup
                        if (lookupShippingZipButton.getTag() == "Lookup") {
                            String zipCode = personalInformationInterface.getShippingZip();
                            if (zipCode.length() >= 5) {
                                // Marks the shipping side, so the zip block picked in
                                // proccessZipLookup fills the shipping fields.
                                zipMailingLookup = false;
                                try {
        	                        JSONObject lookupZipJS = new JSONObject();
        	                        lookupZipJS.put("Zip", zipCode);
                                    MessengerTask.execute(getActivity(), MyOrderInfoFragment.this, lookupZipJS,
                                            "PPZipLookup");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                          //When tag is clear
                        } else if (lookupShippingZipButton.getTag() == "Clear") {
                            // Mirrors the billing Clear branch for the shipping side.
                            lookupShippingZipButton.setText(getResources().getString(R.string.stencil__enroll_lookup_zip));
                            lookupShippingZipButton.setTag("Lookup");
                            personalInformationInterface.clearShippingZip();
                        }
                    }
                });
                lookupShippingZipButton.setTag("Lookup");
            }
        }
        // Needs arguments containing "MemberType". A fragment created without arguments would fail
        // here.
        memberType = getArguments().getString("MemberType");
        // The controller binds its own views only now, after the action bar and lookup buttons are
        // set up.
        personalInformationInterface.onViewCreated(view, memberType);

        mTotalsView = (MyOrderTotalsView) view.findViewById(R.id.networkbuilder__TotalsView);

        // The totals panel is made visible when the slide-in starts, so the animation is seen.
        final Animation animSlideIn = AnimationUtils.loadAnimation(getActivity(), R.animator.slide_in_up);
        animSlideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTotalsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // The slide-out only hides the panel when it ends, so the panel stays visible while it
        // slides away.
        final Animation animSlideOut = AnimationUtils.loadAnimation(getActivity(), R.animator.slide_out_down);
        animSlideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTotalsView.setVisibility(View.GONE);
            }
        });

        ((Button) mTotalsView.findViewById(R.id.networkbuilder__totals_close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button inside the totals panel starts the slide-out, which leaves the
                // panel GONE at the end.
                mTotalsView.startAnimation(animSlideOut);
            }
        });

        Button totalsBtn = (Button) view.findViewById(R.id.networkbuilder__myorder_totals_button);
        totalsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The totals button only starts the slide-in. The figures shown were set in
                // onResume.
                mTotalsView.startAnimation(animSlideIn);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no ship address yet, a member search starts on its own through the same request as
        // the search button, and its reply can fill the form. Otherwise the form is refilled from
        // the saved order, for example after returning from a later step.
        if (data.submitOrder.ShipAddress == null) {
            try {
                if (Utils.hasPP(getActivity())) {
                    MessengerTask.execute(getActivity(), this, personalInformationInterface.getSearchMemberJson(), "PPSearchMember");
                } else {
                    MessengerTask.execute(getActivity(), this, personalInformationInterface.getSearchMemberJson(), "SearchMember");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            personalInformationInterface.fillData(data.submitOrder);
        }
        // Shows the totals carried in the order JSON. This fragment does not compute them.
        mTotalsView.setTotals(data.totals);
    }

    @Override
    public void onPause() {
        super.onPause();
        // navigationManager is assigned only in onViewCreated. If the resulting
        // NullPointerException occurs, it is swallowed and nothing is saved.
        try {
            // Saving here is what lets onViewCreated restore the edited order when the user comes
            // back to this step.
            navigationManager.setJsonData(this.toJson());
        } catch (NullPointerException e) {
            // Nothing to store
        }
    }

    /**
     * <p>This method provides the request for VerifyAddress web service</p>
     *
     * @param args Address The address to be validated (first: The shipping address, second: The billing address)
     * @return JSONObject The request for the web service
     * @throws JSONException
     * @throws LeapException
     */
    private JSONObject getAddressJson(Address... args) throws JSONException, LeapException {
        // args[0] is the shipping address and must be present. A second argument, when given, is
        // read as the billing address.
        String sAddress1 = args[0].Address1;
        String sZip = args[0].Zip;
        String sCity = args[0].City;
        String sState = args[0].State;
        // Any length above one counts as having a billing address, and only args[1] is read.
        boolean shipBilling = args.length > 1 ? true : false;
        String bAddress1 = shipBilling ? args[1].Address1 : null;
        String bZip = shipBilling ? args[1].Zip : null;
        String bCity = shipBilling ? args[1].City : null;
        String bState = shipBilling ? args[1].State : null;

        // Builds
        // {"Addresses":[{"Id":"ShippingAddress","Address":{Address1,Zip,City,State,"Country":"USA"}},
        // …]}. An entry is added only when its Address1 is non-null, so a shipping address with
        // null Address1 and a full billing address yields a one-element array holding only
        // "BillingAddress".
        JSONArray addresses = new JSONArray();
        JSONObject addressShippingJS = new JSONObject();
        JSONObject addressBillingJS = new JSONObject();
        JSONObject objectShippingJS = new JSONObject();
        JSONObject objectBillingJS = new JSONObject();
        JSONObject addressesReq = new JSONObject();
        if (sAddress1 != null) {
            addressShippingJS.put("Address1", sAddress1);
            addressShippingJS.put("Zip", sZip);
            addressShippingJS.put("City", sCity);
            addressShippingJS.put("State", sState);
            addressShippingJS.put("Country", "USA");
            objectShippingJS.put("Id", "ShippingAddress");
            objectShippingJS.put("Address", addressShippingJS);
            addresses.put(objectShippingJS);
        }
        if (bAddress1 != null) {
            addressBillingJS.put("Address1", bAddress1);
            addressBillingJS.put("Zip", bZip);
            addressBillingJS.put("City", bCity);
            addressBillingJS.put("State", bState);
            addressBillingJS.put("Country", "USA");
            objectBillingJS.put("Id", "BillingAddress");
            objectBillingJS.put("Address", addressBillingJS);
            addresses.put(objectBillingJS);
        }

        addressesReq.put("Addresses", addresses);
        return addressesReq;
    }

    /**
     * Serializes the whole order with gson. onPause hands this to the navigation manager.
     */
    public String toJson() {
        return gson.toJson(data);
    }

    @Override
    public void onClick(View v) {
        // Only the search button is routed to this listener. Its tag toggles between sending a
        // member search and clearing all fields.
        if (v == searchCustomerButton) {
            //when tag search
            if (searchCustomerButton.getTag() == "Search") {
                try {
                    if (Utils.hasPP(getActivity())) {
                        MessengerTask.execute(getActivity(), this, personalInformationInterface.getSearchMemberJson(), "PPSearchMember");
                    } else {
                        MessengerTask.execute(getActivity(), this, personalInformationInterface.getSearchMemberJson(), "SearchMember");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
            //else tag clear
                if (searchCustomerButton.getTag() == "Clear") {
                    // Returns the button to Search mode and empties every field through the
                    // controller.
                    searchCustomerButton.setText(getResources().getString(R.string.search_customer));
                    searchCustomerButton.setTag("Search");
                    personalInformationInterface.clearAllField();
                }
            }
        }
    }

    /**
     * <p>Process the response of the SearchMember service</p>
     *
     * @param jsonResult response
     */
    private void proccessPPSearchMember(SearchMemberConsumerResponse jsonResult) {
        // Handles both the PP and the plain SearchMember reply. A null Members list does nothing.
        // Exactly one member fills the form. Any other count, including 0 or 2, shows the not
        // found dialog.
        if (jsonResult.Members != null) {
        	if (jsonResult.Members.size() == 1) {
                Consumer consumer = jsonResult.Members.get(0);
                String firstName = consumer.FirstName;
                String lastName = consumer.LastName;
                // The found consumer becomes the order's customer, so it is carried in data and
                // saved in onPause.
                data.submitOrder.Customer = consumer;

                personalInformationInterface.fillConsumer(consumer);

                Address billingAddress = consumer.BillAddress;
                personalInformationInterface.fillBillAddress(consumer.BillAddress);
				personalInformationInterface.fillShipAddress(consumer.ShipAddress);
				
				// If the found shipping address already has a city, county or state, the shipping
				// lookup button switches to Clear mode, as if a zip block had been picked.
				if (!consumer.ShipAddress.City.equals("") || !consumer.ShipAddress.County.equals("") || !consumer.ShipAddress.State.equals("")) {
					lookupShippingZipButton.setText(getResources().getString(R.string.stencil__enroll_lookup_zip_clear));
					lookupShippingZipButton.setTag("Clear");
				}
				
				// When the billing address has neither Address1 nor Zip, the billing fields are
				// filled with the shipping address, overwriting the empty billing fill made just
				// above.
				if (billingAddress.Address1.equals("") && billingAddress.Zip.equals("")) {
					personalInformationInterface.fillBillAddress(consumer.ShipAddress);
				}
				
                // The search button switches to Clear only when first name, last name and shipping
                // Address1 are all non-empty. Otherwise it stays in Search mode.
                if (firstName.length() > 0 && lastName.length() > 0 && consumer.ShipAddress.Address1.length() > 0) {
                    searchCustomerButton.setText(getResources().getString(R.string.stencil__myorder_clear_customer));
                    searchCustomerButton.setTag("Clear");
                }
        	} else {
                String messageError = getResources().getString(R.string.stencil__myorder_order_customer_not_found);
                DialogFragment dialog = MyAlertDialogFragment.newInstance(this,
                        1, null, messageError, getString(android.R.string.ok), null);
                showDialogOnTop(dialog);
        	}
        }
    }

    /**
     * <p>Process the response of NetworkBuilder service ValidateAddress</p>
     *
     * @param jsonresult response
     */
    private void proccessValidateAddress(ValidateAddressResponse jsonresult) {
        // OBTAIN VALIDATED ADDRESSES
        boolean shippingOk = true;
        // Both flags start true, so a null or empty ResultAddr list raises no dialog and goes
        // straight to the next step.
        boolean billingOk = true;
        
        //shipping
        if ((jsonresult.ResultAddr != null) && (jsonresult.ResultAddr.size() > 0)) {
            // Results are read by position: index 0 is taken as shipping and index 1 as billing.
            ResultAddr result = jsonresult.ResultAddr.get(0);
            String id = result.Id;
            // A result without an Address is a failure. A result with one replaces the form's
            // address with the address the service returned.
            boolean error = result.Address == null;
            if (!error) {
                personalInformationInterface.fillShipAddress(result.Address);
            }
            if (error) {
                shippingOk = false;
                String code = result.ErrorCode;
                String message = result.Message;
                // The dialog text is the code and message joined by a dash. For example, ErrorCode
                // "E1" and Message "Bad zip" give "E1-Bad zip".
                String alertMessage = code + "-" + message;
                DialogFragment dialog = MyAlertDialogFragment.newInstance(this,
                        1, id, alertMessage, getString(android.R.string.ok), null);
                showDialogOnTop(dialog);
            }
        }
        //billing
        if ((jsonresult.ResultAddr != null) && (jsonresult.ResultAddr.size() > 1)) {
            ResultAddr result = jsonresult.ResultAddr.get(1);
            String id = result.Id;
            boolean error = result.Address == null;
            if (!error) {
                personalInformationInterface.fillBillAddress(result.Address);
            }
            if (error) {
                billingOk = false;
                String code = result.ErrorCode;
                String message = result.Message;
                String alertMessage = code + "-" + message;
                DialogFragment dialog = MyAlertDialogFragment.newInstance(this, 1, id, alertMessage, getString(android.R.string.ok), null);
                showDialogOnTop(dialog);
            }
        }

        // The next step opens only if neither result failed. Both results are checked first, so up
        // to two dialogs can be shown.
        if (shippingOk && billingOk) {
            try {
                // The navigation manager picks the following fragment. It gets the same MemberType
                // argument and is added to the activity.
                Fragment nextFragment = navigationManager.next(this);
                Bundle args = new Bundle();
                args.putString("MemberType", memberType);
                nextFragment.setArguments(args);
                com.nordenia.networkbuilder.util.Utils.addFragment(getActivity(), nextFragment);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>Process the response of the VerifyAddresses service</p>
     *
     * @param response response
     */
    private void processPPAddressVerification(VerifyAddressesResponse response) {
        // A reply that gson decoded to null shows a generic "Error" dialog.
        if (response == null) {
            DialogFragment dialog = MyAlertDialogFragment.newInstance(this, 1, null, "Error", getString(android.R.string.ok), null);
            showDialogOnTop(dialog);
        } else {
            // A null Result on both addresses means both passed, and the flow advances exactly as
            // in proccessValidateAddress.
            if (response.Addresses.ShipAddress.Result == null && response.Addresses.BillAddress.Result == null) {
                try {
                    Fragment nextFragment = navigationManager.next(this);
                    Bundle args = new Bundle();
                    args.putString("MemberType", memberType);
                    nextFragment.setArguments(args);
                    com.nordenia.networkbuilder.util.Utils.addFragment(getActivity(), nextFragment);
                } catch (JSONException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                String errorMsg;
                // When both addresses have a Result, only the shipping message is shown.
                if (response.Addresses.ShipAddress.Result != null) {
                    errorMsg = response.Addresses.ShipAddress.Result.Message;
                } else {
                    errorMsg = response.Addresses.BillAddress.Result.Message;
                }
                DialogFragment dialog = MyAlertDialogFragment.newInstance(getTargetFragment(), 1, "Error", errorMsg, getString(android.R.string.ok), null);
                showDialogOnTop(dialog);
            }
        }
    }
    
    /**
     * <p>Process the response of the ZipLookup service</p>
     *
     * @param response response
     */
    private void proccessZipLookup(final ZipLookup response) {
        // Nothing is shown when the reply carries an Error or an empty ZipBlocks list.
        if (response.Error == null) {
            final List<ZipBlock> zipBlockList = response.ZipBlocks;
            if (zipBlockList.size() > 0) {
                // The dropdown labels each item with the ZipBlock's toString, which is how
                // ArrayAdapter renders plain objects.
                ArrayAdapter<ZipBlock> adapterLeads = new ArrayAdapter<>(
                        getActivity(),
                        android.R.layout.simple_dropdown_item_1line, zipBlockList);
                AlertDialog adialog = new AlertDialog.Builder(getActivity())
                        .setAdapter(adapterLeads, new DialogInterface.OnClickListener() {
                            //When the itemSelect is selected
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the position in the list, so it indexes the same
                                // zipBlockList the adapter shows.
                                ZipBlock zipBlock = zipBlockList.get(which);
                                // zipMailingLookup, set by the button that sent the request,
                                // decides which side receives the block. That button then switches
                                // to Clear mode.
                                if (zipMailingLookup) {
                                    personalInformationInterface.setBillingZipBlockData(zipBlock);
                                    lookupBillingZipButton.setText(getResources().getString(R.string.stencil__enroll_lookup_zip_clear));
                                    lookupBillingZipButton.setTag("Clear");
                                } else {
                                    personalInformationInterface.setShippingZipBlockData(zipBlock);
                                    lookupShippingZipButton.setText(getResources().getString(R.string.stencil__enroll_lookup_zip_clear));
                                    lookupShippingZipButton.setTag("Clear");
                                }
                            }
                        }
                ).create();
                adialog.show();
            }
        }
    }

    @Override
    public void onDialogShow(DialogFragment alert) {
        // Dialog callbacks are passed to the base class helpers that show or dismiss dialogs on
        // top of the fragment.
        showDialogOnTop(alert);
    }

    @Override
    public void onDialogDismis(DialogFragment alert) {
        dismissDialogOnTop(alert);
    }

    @Override
    public void onResponse(String messageType, final String msg) {
        // Message types are the same strings given to MessengerTask.execute. Both search variants
        // share one handler, and a message type matching none of them is ignored.
        if ("PPSearchMember".equals(messageType) || "SearchMember".equals(messageType)) {
            SearchMemberConsumerResponse search = gson.fromJson(msg, SearchMemberConsumerResponse.class);
            proccessPPSearchMember(search);
        } else if ("PPVerifyAddress".equals(messageType)) {
            VerifyAddressesResponse nResponse = gson.fromJson(msg, VerifyAddressesResponse.class);
            processPPAddressVerification(nResponse);
        } else if ("VerifyAddress".equals(messageType)) {
            ValidateAddressResponse nbResponse = gson.fromJson(msg, ValidateAddressResponse.class);
            proccessValidateAddress(nbResponse);
        } else if ("PPZipLookup".equals(messageType)) {
            ZipLookup response = gson.fromJson(msg, ZipLookup.class);
            proccessZipLookup(response);
        }
    }

    @Override
    public void onError(String messageType, Exception e) {

    }
}
