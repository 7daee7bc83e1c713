/*
 * Runs the checkout payment screen. It reads the checkout data passed by the navigation manager,
 * shows the order total, and fills a spinner with saved cards from the profile's
 * "AnonymousCreditCards" extension. Finish, optionally gated by a PIN dialog, takes one of two
 * paths. A typed card is registered with the gateway (AddRecurringCreditCard), stored masked with
 * its token, and then charged. A saved card is charged directly by its token (ProcessCreditCard).
 * A successful charge submits the order through MessengerTask as "PPSubmitOrder", and the reply
 * either shows an error or marks the cart synchronized; the shared fieldsEnabled flag decides
 * which path every entry point takes.
 */
package com.nordenia.shopfactor.checkout;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.gateway.ipayment.IPManager;
import com.nordenia.gateway.ipayment.entity.ProcessCreditCard;
import com.nordenia.gateway.ipayment.entity.RecurringCreditCard;
import com.nordenia.gateway.ipayment.entity.ResponseIPayment;
import com.nordenia.gateway.ipayment.task.IPGatewayListener;
import com.nordenia.gateway.ipayment.task.IPGatewayTask;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Extension;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.networkbuilder.core.common.entity.Card;
import com.nordenia.networkbuilder.core.enroll.entity.SubmitEnroll;
import com.nordenia.networkbuilder.core.propay.entity.TradeMark;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.networkbuilder.ui.widget.AsteriskCardPasswordTransformationMethod;
import com.nordenia.networkbuilder.ui.widget.AsteriskPasswordTransformationMethod;
import com.nordenia.networkbuilder.ui.widget.PopupEditExpDate;
import com.nordenia.networkbuilder.util.TotalsHelper;
import com.nordenia.networkbuilder.util.Utils;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.core.entity.Cash;
import com.nordenia.partyplanning.core.entity.Payment;
import com.nordenia.partyplanning.core.entity.SubmitOrder;
import com.nordenia.shopfactor.settings.PinDialogFragment;
import com.nordenia.shopfactor.settings.SettingsManager;
import com.nordenia.shopfactor.ui.CCSpinner;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.commons.CommonsService;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.CreditCardUtils;
import com.nordenia.stencil.lib.ui.util.NumberUtils;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for gateway replies, PIN results, order-submission replies and alert
 * buttons, so the whole payment chain comes back through the callbacks below.
 */
public class PaymentFragment extends BaseFragment implements IPGatewayListener, PinDialogFragment.PinDialogListener, PinDialogFragment.ForgotPinDialogListener, TaskListener, MyAlertDialogFragment.MyAlertDialogFragmentListener {

	private CCSpinner stencilPaymentCreditCards;
	private PopupEditText shopfactorCreditCardNumber;
	private PopupEditExpDate shopfactorCreditCardExpDate;
	private PopupEditText shopfactorCreditCardVerification;
	private PopupEditText shopfactorCreditCardZip;
	private TextView ammountTextView;
	private TextView sponsorshipPaymentSelectCcTv;
	private TextView sponsorshipPaymentTv;
	private LinearLayout sponsorshipPaymentLayout;
	private Button newButton;
	private CheckoutNavegationManager navigationManager;

	private CheckOutPojo mDataCheckOut;
	/**
	 * True while the card fields are editable, meaning a new card is being entered; false while a
	 * saved card is shown read-only. Finish, the PIN result and the retry button all branch on it.
	 */
	private boolean fieldsEnabled;
	/**
	 * A single thread runs gateway requests one at a time, in the order they were submitted.
	 */
	final Executor executor = Executors.newSingleThreadExecutor();
	private TotalsHelper mTotalsHelper = new TotalsHelper();
	private List<TradeMark> tradeMarks;

	@Inject
	private MobileLibraryManager mobileLibraryManager;
	@Inject
	private CommonsService commonModuleManager;
	@Inject
	private AuthenticatorService authenticatorModule;
	@Inject
	private SettingsManager sm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent and returned as the fragment's root view.
		View root = inflater
				.inflate(R.layout.shopfactor__fragment_checkout_payment, null);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The totals helper gets the view before calculateTotals assigns and shows the totals.
		mTotalsHelper.onViewCreated(view,savedInstanceState);
		navigationManager = new CheckoutNavegationManager(getActivity());
		ActionBarCustomizationUtil.makeActionBar(
				navigationManager.getFragmentTitle(this),
				getString(R.string.stencil__finish), 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Editable fields mean a new card, which must be registered before it can
						// be charged.
						if (fieldsEnabled) {
							if (!check(true)) return;
							// With security on, the PIN dialog decides; onConfirmationCode repeats
							// this same branch once the PIN is accepted.
							if(sm.isSecurityOn()){
								FragmentManager fm = getFragmentManager();
								PinDialogFragment signDialogFragment = PinDialogFragment.newInstance();
								signDialogFragment.setListenerPIN(PaymentFragment.this);
								signDialogFragment.setListenerForgotPIN(PaymentFragment.this);
								signDialogFragment.show(fm, "fragment_pin");
							}else{
								processCard();
							}
						} else {
							if(sm.isSecurityOn()){
								FragmentManager fm = getFragmentManager();
								PinDialogFragment signDialogFragment = PinDialogFragment.newInstance();
								signDialogFragment.setListenerPIN(PaymentFragment.this);
								signDialogFragment.setListenerForgotPIN(PaymentFragment.this);
								signDialogFragment.show(fm, "fragment_pin");
							}else{
								// The fields are filled from the selected card because
								// processCheckout and the failure message read the field texts
								// later, after the asynchronous charge returns.
								setCardInfoEnabled(true);
								fillCardInformation((CreditCardItem) stencilPaymentCreditCards
										.getSelectedItem());
								processPayment((CreditCardItem) stencilPaymentCreditCards
										.getSelectedItem());
								setCardInfoEnabled(false);
							}
						}

					}
				}, getString(R.string.stencil__back), 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
					}
				}, getActivity());

		ammountTextView =(TextView) view
				.findViewById(R.id.networkbuilder__myorder_totals_button_ammount);
		sponsorshipPaymentSelectCcTv = (TextView) view
				.findViewById(R.id.sponsorship_payment_select_cc_tv);
		stencilPaymentCreditCards = (CCSpinner) view
				.findViewById(R.id.stencil__payment_credit_cards);
		sponsorshipPaymentTv = (TextView) view
				.findViewById(R.id.sponsorship_payment_tv);
		sponsorshipPaymentLayout = (LinearLayout) view
				.findViewById(R.id.sponsorship_payment_layout);

		shopfactorCreditCardNumber = (PopupEditText) view
				.findViewById(R.id.shopfactor__credit_card_number);
		shopfactorCreditCardNumber.setTransformationMethod(new AsteriskCardPasswordTransformationMethod());
		
		shopfactorCreditCardExpDate = (PopupEditExpDate) view
				.findViewById(R.id.shopfactor__credit_card_exp_date);
		shopfactorCreditCardVerification = (PopupEditText) view
				.findViewById(R.id.shopfactor__credit_card_verification);
		shopfactorCreditCardZip = (PopupEditText) view
				.findViewById(R.id.shopfactor__credit_card_zip);
		shopfactorCreditCardExpDate.setExpirationDate(true);
		shopfactorCreditCardVerification.setTransformationMethod(new AsteriskPasswordTransformationMethod(true));

		newButton = (Button) view
				.findViewById(R.id.networkbuilder__payment__new_card);

		// Picking a saved card shows its data and locks the fields, so fieldsEnabled ends false
		// and Finish charges that card.
		stencilPaymentCreditCards
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						setCardInfoEnabled(true);
						fillCardInformation((CreditCardItem) stencilPaymentCreditCards
								.getSelectedItem());
						setCardInfoEnabled(false);
						newButton.requestFocus();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// New empties the fields and unlocks them, which switches Finish to the
		// register-then-charge path.
		newButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCardInfoEnabled(true);
				fillCardInformation(Card.createEmpty());
				// fillCardInformation may have removed or changed the masks, so masking for typed
				// entry is set again here.
				shopfactorCreditCardNumber.setTransformationMethod(new AsteriskCardPasswordTransformationMethod());
				shopfactorCreditCardVerification.setTransformationMethod(new AsteriskPasswordTransformationMethod(true));
			}
		});
		stencilPaymentCreditCards.setNextFocusDownId(R.id.networkbuilder__payment__new_card);
		// The checkout JSON is parsed here and again inside calculateTotals; both give
		// mDataCheckOut the same content.
		String jsonData = navigationManager.getJsonData();
		mDataCheckOut = gson.fromJson(jsonData,CheckOutPojo.class);
		calculateTotals(jsonData);
		// Cards are loaded after the totals, and the spinner contents then decide whether entry
		// starts locked or open.
		reloadCards();
	}

	/**
	 * Takes the totals from the checkout data, recalculates them and shows them, then puts the
	 * order total on the amount label with a "$ " prefix.
	 */
	private void calculateTotals(String jsonData) {
		mDataCheckOut = gson.fromJson(jsonData,CheckOutPojo.class);
		
		mTotalsHelper.mTotals = mDataCheckOut.totals;
		mTotalsHelper.mTotals.calculate();
		mTotalsHelper.updateTotals(TotalsHelper.ORDER_PUBLIC);
			ammountTextView.setText("$ "+NumberUtils.formatNumber(mDataCheckOut.totals.orderSendOrderTotals.TotalAmount,2));
		ammountTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty CardName leaves the number without a transformation; otherwise it gets the card
	 * mask.
	 */
	private void fillCardInformation(Card card) {
		if (card.CardName.isEmpty()) {
			shopfactorCreditCardNumber.setTransformationMethod(null);
		}else{
			shopfactorCreditCardNumber.setTransformationMethod(new AsteriskCardPasswordTransformationMethod(false));
		}
		
		shopfactorCreditCardNumber.setText(card.CardName);
		// This second setText replaces the first, so the field ends up holding NumberMasked.
		shopfactorCreditCardNumber.setText(card.NumberMasked);
		shopfactorCreditCardZip.setText(card.Address_2.Zip);
		shopfactorCreditCardVerification.setText(card.CVV);
		// The expiry is shown as month, "-", year. processCheckout and saveCard split it back
		// using characters 0–1 as the month and everything from index 3 as the year.
		if (card.ExpirationMonth != null && !card.ExpirationMonth.equals("")) {
			String text = card.ExpirationMonth + "-" + card.ExpirationYear;
			shopfactorCreditCardExpDate.setText(text);
		} else {
			shopfactorCreditCardExpDate.setText("");
		}

	}

	/**
	 * Stored cards are parsed as CreditCardItem so the spinner labels come from its toString.
	 */
	private void reloadCards() {
		try {
			Profile profile = mobileLibraryManager.getProfileService()
					.getCurrentProfile();
			ExtensionVO anonymousCreditCardsExtension = authenticatorModule
					.getExtension(profile, "AnonymousCreditCards");
			List<CreditCardItem> cardList = new ArrayList<CreditCardItem>();
			if (anonymousCreditCardsExtension != null) {
				String jsonString = anonymousCreditCardsExtension.getValue();
				CreditCardItem[] cards = gson.fromJson(jsonString,
						CreditCardItem[].class);
				cardList.addAll(Arrays.asList(cards));
			}
			ArrayAdapter<CreditCardItem> ccAdapter = new ArrayAdapter<CreditCardItem>(
					getActivity(), R.layout.item_dropdown_1_line, cardList);
			stencilPaymentCreditCards.setAdapter(ccAdapter);
			// With saved cards, entry starts locked and New is offered; with none, the spinner and
			// New are disabled and typing is the only option.
			if (cardList.size() > 0) {
				setCardInfoEnabled(false);
				newButton.setEnabled(true);
			} else {
				newButton.setEnabled(false);
				stencilPaymentCreditCards.setEnabled(false);
				setCardInfoEnabled(true);
			}
		} catch (LeapException ex) {
			// No saved card could be read, so entry is the only path.
			setCardInfoEnabled(true);
		}

	}

	/**
	 * Also sets fieldsEnabled, so any call here switches the path that Finish, the PIN result and
	 * retry will take.
	 */
	private void setCardInfoEnabled(boolean enabled) {
		fieldsEnabled = enabled;
		View[] views = { shopfactorCreditCardNumber,
				shopfactorCreditCardExpDate, shopfactorCreditCardVerification,
				shopfactorCreditCardZip };
		for (View view : views) {
			view.setEnabled(enabled);
		}
	}

	@Override
	public void onDialogShow(DialogFragment dialog) {
		showDialogOnTop(dialog);

	}

	@Override
	public void onDialogDismis(DialogFragment dialog) {
		dismissDialogOnTop(dialog);

	}

	/**
	 * Gateway replies are matched by the message type given when the task was queued; "ok" is
	 * compared ignoring case.
	 */
	@Override
	public void onResponse(String typeMessage, ResponseIPayment responseGateway) {
		if (typeMessage.equals("AddRecurringCreditCard")
				&& responseGateway.code.toLowerCase().equals("ok")) {
			// A registered card is stored first; saving it then triggers the charge.
			saveCard(responseGateway);
		} else if ("ProcessCreditCard".equals(typeMessage)
				&& responseGateway.code.toLowerCase().equals("ok")) {
			// A successful charge leads to order submission, built from the current field texts.
			MessengerTask.execute(getActivity(), this, processCheckout(),
					"PPSubmitOrder");
		} else {
			// Every other reply, including a non-ok registration, shows error dialog id 5, whose
			// retry button arrives in onNegativeClick.
			String maskedNumer = CreditCardUtils.maskNumber(
					shopfactorCreditCardNumber.getText().toString(), 'X');
			String msg = getString(R.string.shopfactor__error_processing_payments_messages, maskedNumer);
			DialogFragment dialog = MyAlertDialogFragment.newInstance(this, 5,
					getString(R.string.stencil__dialog_Error), msg, getString(R.string.cancel), getString(R.string.party_planning__error_capture_retry));
					showDialogOnTop(dialog);
		}

	}

	@Override
	public void onPositiveClick(int id) {
		// Id 4 is the order-success dialog, so confirming it closes the activity.
		if(id == 4){
			getActivity().finish();
		}
		
	}

	@Override
	public void onNegativeClick(int id) {
		// Retry repeats the step that failed: re-register when the fields are editable, otherwise
		// charge the selected saved card again.
		if(id == 5){
			if(shopfactorCreditCardNumber.isEnabled()){
				processCard();
			}else{
				setCardInfoEnabled(true);
				processPayment((CreditCardItem) stencilPaymentCreditCards
						.getSelectedItem());
				setCardInfoEnabled(false);
			}
		}
	}

	/**
	 * Handles the "PPSubmitOrder" reply. The consultant status message is used first and the
	 * payment status message second, and any non-empty message counts as a failure.
	 */
	@Override
	public void onResponse(String messageType, String msg) {
		SubmitEnroll respSubmitEnroll = gson.fromJson(msg,
				SubmitEnroll.class);
		String message = null;
		// An unparseable reply falls back to the generic payment error that names the card number
		// field's text.
		if (respSubmitEnroll == null) {
			message = getString(R.string.shopfactor__error_processing_payments_messages, shopfactorCreditCardNumber.getText().toString());
		} else {
			if (respSubmitEnroll.Consultant != null
					&& respSubmitEnroll.Consultant.ResponseStatus != null)
				message = respSubmitEnroll.Consultant.ResponseStatus.Message;
		}
		if (message == null)
			if (respSubmitEnroll.Payment != null
					&& respSubmitEnroll.Payment.ResponseStatus != null)
				message = respSubmitEnroll.Payment.ResponseStatus.Message;
		if (message != null && !message.equals("")) {
			DialogFragment dialog = MyAlertDialogFragment
					.newInstance(
							this,
							1,
							getString(R.string.stencil__dialog_Error),
							message,
							getString(android.R.string.ok),
							null);
			showDialogOnTop(dialog);

		} else {
			// With no error message, the order is treated as accepted, so the local cart is marked
			// synchronized before the success dialog (id 4) is shown.
			saveCart();
			DialogFragment dialog = MyAlertDialogFragment
					.newInstance(
							this,
							4,
							getString(R.string.stencil__enroll_payment_credit_submit),
							getString(R.string.shopfactor__order_success),
							getString(android.R.string.ok), null);
			showDialogOnTop(dialog);
		}

	}

	/**
	 * Sets sincronized to 1 on the cart row whose cart_id matches the checkout's cartId.
	 */
	private void saveCart(){
		ContentUriCarts content = new ContentUriCarts(getActivity());
		ContentValues valuesCard = new ContentValues();
		valuesCard.put("sincronized", 1);
		content.update(valuesCard, "cart_id=?", new String[]{mDataCheckOut.cartId});
	}
	
	/**
	 * Submission failures show the exception message, or a generic payment error when it has none.
	 */
	@Override
	public void onError(String messageType, Exception e) {
		String message = e.getMessage();
		if (message == null) {
			message = getString(R.string.stencil__enroll_payment_error);
		}
		DialogFragment dialog = MyAlertDialogFragment
				.newInstance(
						this,
						1,
						getString(R.string.stencil__dialog_Error),
						message,
						getString(android.R.string.ok),
						null);
		showDialogOnTop(dialog);

	}

	/**
	 * Builds the order-submission JSON. Missing submitOrder, Payment and Cash objects are created
	 * first so the assignments below have a target.
	 */
	private String processCheckout() {
		if (mDataCheckOut.submitOrder == null) {
			mDataCheckOut.submitOrder = new SubmitOrder();
		}
		if (mDataCheckOut.submitOrder.Payment == null) {
			mDataCheckOut.submitOrder.Payment  = new Payment();
		}
		if (mDataCheckOut.submitOrder.Payment.Cash == null) {
			mDataCheckOut.submitOrder.Payment.Cash = new Cash();
		}
		
		// Exactly one card is sent, carrying the whole order total as its amount.
		List<com.nordenia.partyplanning.core.entity.Card> cards = new ArrayList<com.nordenia.partyplanning.core.entity.Card>();
		com.nordenia.partyplanning.core.entity.Card card = com.nordenia.partyplanning.core.entity.Card.createEmpty();
		card.Address_2.Zip = shopfactorCreditCardZip.getText().toString();
		card.Number = shopfactorCreditCardNumber.getText().toString();
		String expDate = shopfactorCreditCardExpDate.getText().toString();
		// Assumes the expiry text has a two-character month at the start and a separator at index
		// 2.
		card.ExpirationMonth = expDate.substring(0, 2);
		card.ExpirationYear = expDate.substring(3);
		card.CVV = shopfactorCreditCardVerification.getText().toString();
		card.Amount = mDataCheckOut.totals.orderSendOrderTotals.TotalAmount;
		cards.add(card);
		mDataCheckOut.submitOrder.Payment.Cards = cards;
		mDataCheckOut.submitOrder.OrderId = mDataCheckOut.order.OrderID;
		mDataCheckOut.submitOrder.CorporateId = mDataCheckOut.Customer.EnrollerID;
		// Every order built here is sent with type "SingleOrder".
		mDataCheckOut.submitOrder.OrderType = "SingleOrder";
		mDataCheckOut.submitOrder.PartyId = mDataCheckOut.partyId;
		mDataCheckOut.submitOrder.HostId = mDataCheckOut.Customer.MemberId;
		mDataCheckOut.submitOrder.ShipMethod = mDataCheckOut.ShipMethod;
		mDataCheckOut.submitOrder.PriceType = mDataCheckOut.Customer.MemberType;
		mDataCheckOut.submitOrder.OrgUnit = mDataCheckOut.Customer.OrgUnit;
		mDataCheckOut.submitOrder.Customer = mDataCheckOut.Customer;
		mDataCheckOut.submitOrder.BillAddress = mDataCheckOut.Customer.BillAddress;
		mDataCheckOut.submitOrder.ShipAddress = mDataCheckOut.Customer.ShipAddress;
		mDataCheckOut.submitOrder.Items = mDataCheckOut.order.OrderItems;
		mDataCheckOut.submitOrder.OrderAmount = mDataCheckOut.totals.orderSendOrderTotals.TotalAmount;
		
		return gson.toJson(mDataCheckOut.submitOrder);
	}

	/**
	 * Charges a stored card by its gateway token for the order total. The merchant user, password
	 * and vendor come from the profile's "CampaignData" extension.
	 */
	private void processPayment(Card card) {
		try {
			Profile profile = mobileLibraryManager.getProfileService()
					.getCurrentProfile();
			ExtensionVO anonymousCampaingDataExtension = authenticatorModule
					.getExtension(profile, "CampaignData");
			// Without that extension no request is queued and nothing is shown to the user.
			if (anonymousCampaingDataExtension != null) {
				String jsonString = anonymousCampaingDataExtension.getValue();

				JSONObject jsonObject = new JSONObject(jsonString);
				String user = jsonObject.getString("MerchantUser");
				String password = jsonObject.getString("MerchantPassword");
				String vendor = jsonObject.getString("MerchantVendor");
				ProcessCreditCard processCreditCard = new ProcessCreditCard();
				processCreditCard.ccInfoKey = card.Token;
				processCreditCard.amount = String
						.valueOf(mDataCheckOut.totals.orderSendOrderTotals.TotalAmount);
				processCreditCard.extData = "";
				processCreditCard.invNum = "";
				processCreditCard.vendor = vendor;
				processCreditCard.userName = user;
				processCreditCard.password = password;
				IPManager ipManager = new IPManager(getActivity(),
						commonModuleManager);
				List<BasicNameValuePair> params = ipManager
						.fillProccessCreditCard(processCreditCard);
				// The reply comes back through onResponse with type "ProcessCreditCard".
				executor.execute(new IPGatewayTask(getActivity(), this,
						"ProcessCreditCard", ipManager.getProccesURL(), params)
						.future());
			}
		} catch (com.nordenia.leaplibrary.commons.error.LeapException ex) {
			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the typed card with the gateway as a recurring card. Only the account number,
	 * expiry, zip and merchant login carry values; the start and end dates are both set to
	 * Utils.dateToString() and the billing period to "DAY".
	 */
	private void processCard() {
		try {
			Profile profile = mobileLibraryManager.getProfileService()
					.getCurrentProfile();
			ExtensionVO anonymousCampaingDataExtension = authenticatorModule
					.getExtension(profile, "CampaignData");
			if (anonymousCampaingDataExtension != null) {
				String jsonString = anonymousCampaingDataExtension.getValue();

				JSONObject jsonObject = new JSONObject(jsonString);
				String user = jsonObject.getString("MerchantUser");
				String password = jsonObject.getString("MerchantPassword");
				String vendor = jsonObject.getString("MerchantVendor");
				RecurringCreditCard recurringCreditCard = new RecurringCreditCard();
				recurringCreditCard.userName = user;
				recurringCreditCard.password = password;
				recurringCreditCard.vendor = vendor;
				recurringCreditCard.dayPhone = "";
				recurringCreditCard.nightPhone = "";
				recurringCreditCard.fax = "";
				recurringCreditCard.customerID = "";
				recurringCreditCard.customerName = "";
				recurringCreditCard.firstName = "";
				recurringCreditCard.lastName = "";
				recurringCreditCard.title = "";
				recurringCreditCard.department = "";
				recurringCreditCard.street1 = "";
				recurringCreditCard.street2 = "";
				recurringCreditCard.street3 = "";
				recurringCreditCard.city = "";
				recurringCreditCard.stateID = "";
				recurringCreditCard.province = "";
				recurringCreditCard.zip = "";
				recurringCreditCard.countryID = "";
				recurringCreditCard.email = "";
				recurringCreditCard.mobile = "";
				recurringCreditCard.contractID = "";
				recurringCreditCard.contractName = "";
				recurringCreditCard.billAmt = "";
				recurringCreditCard.taxAmt = "";
				recurringCreditCard.totalAmt = "";
				recurringCreditCard.startDate = Utils.dateToString();
				recurringCreditCard.endDate = Utils.dateToString();
				recurringCreditCard.billingPeriod = "DAY";
				recurringCreditCard.billingInterval = "";
				recurringCreditCard.maxFailures = "";
				recurringCreditCard.failureInterval = "";
				recurringCreditCard.emailCustomer = "";
				recurringCreditCard.emailMerchant = "";
				recurringCreditCard.emailCustomerFailure = "";
				recurringCreditCard.emailMerchantFailure = "";
				recurringCreditCard.ccAccountNum = shopfactorCreditCardNumber
						.getText().toString();
				recurringCreditCard.ccExpdate = shopfactorCreditCardExpDate
						.getText().toString();
				recurringCreditCard.ccNameOnCard = "";
				recurringCreditCard.ccStreet = "";
				recurringCreditCard.ccZip = shopfactorCreditCardZip.getText()
						.toString();
				recurringCreditCard.extData = "";

				IPManager ipManager = new IPManager(getActivity(),
						commonModuleManager);
				List<BasicNameValuePair> params = ipManager
						.fillRecurringCreditCard(recurringCreditCard);
				// The reply comes back through onResponse with type "AddRecurringCreditCard".
				executor.execute(new IPGatewayTask(getActivity(), this,
						"AddRecurringCreditCard",
						ipManager.getRecurringURL(), params).future());
			}
		} catch (com.nordenia.leaplibrary.commons.error.LeapException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a copy of the typed card with its number and CVV masked by 'X'. The gateway's
	 * ccInfoKey becomes the token that processPayment charges.
	 */
	private void saveCard(ResponseIPayment responseGateway) {
		Card card = Card.createEmpty();
		card.Address_2.Zip = shopfactorCreditCardZip.getText().toString();
		card.NumberMasked = CreditCardUtils.maskNumber(
				shopfactorCreditCardNumber.getText().toString(), 'X');
		card.CVV = CreditCardUtils.maskCCV(
				shopfactorCreditCardVerification.getText().toString(), 'X');
		String expDate = shopfactorCreditCardExpDate.getText().toString();
		card.ExpirationMonth = expDate.substring(0, 2);
		card.ExpirationYear = expDate.substring(3);
		card.Trademark = CreditCardUtils.getPropayType(CreditCardUtils
				.getCardType(shopfactorCreditCardNumber.getText().toString()));
		card.Token = responseGateway.ccInfoKey;
		// The background task writes the card to the profile and, on success, charges it.
		new SaveCardTask().execute(new Card[] { card });
	}

	/**
	 * A progress dialog is shown while the profile is updated off the main thread; the charge
	 * starts only after that write succeeds.
	 */
	private class SaveCardTask extends AsyncTask<Card, Void, Card> {
		private Exception exception;
		private DialogFragment progress;

		@Override
		protected void onPreExecute() {
			exception = null;
			progress = MyProgressDialogFragment.newInstance("");
			showDialogOnTop(progress);
		}

		@Override
		protected Card doInBackground(Card... params) {
			try {
				Profile profile = mobileLibraryManager.getProfileService()
						.getCurrentProfile();
				ExtensionVO anonymousCreditCardsExtension = authenticatorModule
						.getExtension(profile, "AnonymousCreditCards");

				List<Card> cardList;
				if (anonymousCreditCardsExtension != null) {
					String jsonString = anonymousCreditCardsExtension
							.getValue();
					Card[] cards = gson.fromJson(jsonString,
							Card[].class);
					cardList = new ArrayList<Card>(Arrays.asList(cards));
				} else {
					cardList = new ArrayList<Card>();
				}
				// The new card is appended without checking for an existing entry, so registering
				// the same number twice stores two entries.
				cardList.add(params[0]);
				// The whole list is rewritten as one "AnonymousCreditCards" string extension, and
				// the profile is then updated.
				profile.writeExtension((Extension) authenticatorModule
						.createExtension("AnonymousCreditCards", "String",
								gson.toJson(cardList)));
				ProfileServiceImpl profileService = (ProfileServiceImpl) mobileLibraryManager
						.getProfileService();
				profileService.updateProfile(profile);
			} catch (com.nordenia.leaplibrary.commons.error.LeapException ex) {
				exception = ex;
			}
			// The card is returned even on failure, and onPostExecute checks the recorded
			// exception instead.
			return params[0];
		}

		@Override
		protected void onPostExecute(Card param) {
			dismissDialogOnTop(progress);
			// A failed save leaves the progress dialog dismissed and starts no charge.
			if (exception == null)
				processPayment(param);
		}
	}

	/**
	 * Spinner entry whose label is the card type derived from Trademark, followed by the masked
	 * number.
	 */
	private class CreditCardItem extends Card {

		@Override
		public String toString() {
			return CreditCardUtils.getCardTypeFromPropayType(Trademark) + " - "
					+ NumberMasked;
		}

	}

	@Override
	public void onConfirmationCode(String result) {
		// Only the result "OK" continues. It then takes the same register-or-charge branch as
		// Finish without a PIN; any other result does nothing.
		if(result.equals("OK")){
			if (fieldsEnabled) {
				processCard();
			} else {
				setCardInfoEnabled(true);
				processPayment((CreditCardItem) stencilPaymentCreditCards
						.getSelectedItem());
				setCardInfoEnabled(false);
			}
		}
	}

	@Override
	public void onForgotPinSuccessful() {
		
	}

	@Override
	public void onForgotPinError(String error) {
		
	}
}
