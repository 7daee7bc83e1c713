/*
 * Runs the payment step of an enrollment flow. It reads the saved enrollment state through the
 * navigation manager and fills the billing address. When the action bar's done button is pressed,
 * it either submits the enrollment at once or first asks for payer info, gets a card token on a
 * background task and then submits. Server replies come back through onResponse, which routes each
 * one by message type to the payer-info, submit or zip-lookup handler. mSubmitEnroll and mPayment
 * are shared by the click handler, those handlers and the task, so onResume fills mSubmitEnroll
 * before any submit reads it.
 */
package com.nordenia.networkbuilder.ui.enroll;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.networkbuilder.core.cashcarry.entity.EnrollPojo;
import com.nordenia.networkbuilder.core.common.entity.Card;
import com.nordenia.networkbuilder.core.common.entity.Payment;
import com.nordenia.networkbuilder.core.enroll.EnrollPaymentInformationInterface;
import com.nordenia.networkbuilder.core.enroll.EnrollmentNavegationManager;
import com.nordenia.networkbuilder.core.enroll.entity.NBGetPayerInfo;
import com.nordenia.networkbuilder.core.enroll.entity.SubmitEnroll;
import com.nordenia.networkbuilder.core.propay.PropayManager;
import com.nordenia.networkbuilder.core.propay.entity.PropayRequest;
import com.nordenia.networkbuilder.core.propay.entity.PropayResponse;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.networkbuilder.util.TotalsHelper;
import com.nordenia.partyplanning.core.enroll.entity.ZipBlock;
import com.nordenia.partyplanning.core.enroll.entity.ZipLookup;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.gallery3d.utils.Utils;
import com.nordenia.stencil.lib.ui.menu.DrawerItemClickListener;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets button clicks from its own alert dialogs, identified by the dialog id, and gets
 * MessengerTask replies through TaskListener.
 */
public class PaymentFragment extends BaseFragment implements MyAlertDialogFragment.MyAlertDialogFragmentListener, TaskListener {

	private static final String TAG = "PaymentFragment";
	@Inject
	private EnrollPaymentInformationInterface enrollInterface;

	private EnrollmentNavegationManager enm;
	private EnrollPojo data;
	@Inject
	private MobileLibraryManager mobileLibraryManager;
	@Inject
	private TTAHelper ttaService;
	private SubmitEnroll mSubmitEnroll;
	/**
	 * Starts empty and is replaced only by a parsed payer-info reply, so the direct PP submit
	 * sends this empty Payment unless an earlier reply replaced it.
	 */
	private Payment mPayment = new Payment();
	private TotalsHelper mTotalsHelper = new TotalsHelper();
	@Inject
	private DrawerItemClickListener mDrawerItemClickListener;
	private String memberType;
	private String enrolleeId;
	private final Executor executor = Executors.newSingleThreadExecutor();
	private Button lookupMailingZipButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.stencil__fragment_enroll_payment, container, false);
	}	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mTotalsHelper.onViewCreated(view,savedInstanceState);

		enm = new EnrollmentNavegationManager(getActivity());
		// Needs fragment arguments to be set, since getArguments() is dereferenced without a
		// check.
		memberType = getArguments().getString("MemberType");
		// Only totals and submitEnroll are used from this parsed state, and onResume copies both
		// into fields.
		data = gson.fromJson(enm.getJsonData(), EnrollPojo.class);		

		String title = enm.getFragmentTitle(PaymentFragment.this);
		String nextText = getResources().getString(R.string.stencil__payment_done);
		ActionBarCustomizationUtil.makeActionBar(title, nextText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless check(true) and the card validation both pass. The PP
				// path submits straight away with an empty Card, skipping tokenization. The other
				// path asks for payer info first and carries on in proccessGetPayerInfo once the
				// reply arrives.
				if(check(true)){					
					if (enrollInterface.validateCard()){					
						if (Utils.hasPP(getActivity())){

							Card card = new Card(); 
							MessengerTask.execute(getActivity(), PaymentFragment.this, gson.toJson(enrollInterface.getSubmitEnrollJson(mSubmitEnroll, mPayment, card)), "PPSubmitEnroll");}
						else {
							MessengerTask.execute(getActivity(), PaymentFragment.this, searchPayerInfo(), "NBGetPayerInfo");}
					}				}}}
				, getActivity());	



		//Look for lookupMailingZipButton button and if is found set on click listener		
		lookupMailingZipButton = (Button) view.findViewById(R.id.stencil__payment_billing_lookup_zip);
		// The zip lookup is wired only when the layout has the button and hasPP is true. The
		// button's tag acts as a toggle: "Lookup" sends a lookup when the billing zip has at least
		// 5 characters ("1234" sends nothing, "12345" sends {"Zip":"12345"}). "Clear" puts the
		// lookup text back, resets the tag and clears the billing zip.
		if(lookupMailingZipButton != null && Utils.hasPP(getActivity())){
			lookupMailingZipButton.setOnClickListener(new Button.OnClickListener() { 
				public void onClick(View v) {	
					if (lookupMailingZipButton.getTag() == "Lookup") {
						String zipCode = enrollInterface.getBillingZip();		

						if (zipCode.length()>= 5) {	
							try {
								JSONObject lookupZipJS = new JSONObject();	
								lookupZipJS.put("Zip", zipCode);	
								MessengerTask.execute(getActivity(), PaymentFragment.this, lookupZipJS, "PPZipLookup");	
							} catch (JSONException e) {	
								e.printStackTrace();	
							}	
						}	
					} else if (lookupMailingZipButton.getTag() == "Clear") {
						lookupMailingZipButton.setText(getResources().getString(R.string.stencil__enroll_lookup_zip));	
						lookupMailingZipButton.setTag("Lookup");	
						enrollInterface.clearBillingZip();	
					}
				}
			});	
			// Sets the starting state, so the first click does a lookup.
			lookupMailingZipButton.setTag("Lookup");
		}
		
		enrollInterface.onViewCreated(view, isTablet());

	}
	@Override
	public void onResume() {
		super.onResume();
		// A stored billing address is preferred. Without one, the mailing address is copied into
		// the billing fields. In either case the fields are now filled, so the button switches to
		// "Clear". Exceptions are printed and ignored, so the totals below are still applied.
		try {
			mTotalsHelper.mTotals = data.totals;
			mSubmitEnroll = data.submitEnroll;
			if (mSubmitEnroll.Consultant.BillAddress != null) {
				enrollInterface.fillBillAddress(mSubmitEnroll.Consultant.BillAddress);
				//Change zip search button text and tag
				lookupMailingZipButton.setText(getResources().getString(R.string.stencil__enroll_lookup_zip_clear));
				lookupMailingZipButton.setTag("Clear");
			} else if (mSubmitEnroll.Consultant.MailAddress != null){
				enrollInterface.fillBillAddress(mSubmitEnroll.Consultant.MailAddress);
				lookupMailingZipButton.setText(getResources().getString(R.string.stencil__enroll_lookup_zip_clear));
				lookupMailingZipButton.setTag("Clear");
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}		
		enrollInterface.setTotalAmount(mTotalsHelper.mTotals.total);
		mTotalsHelper.updateTotals(TotalsHelper.ENROLL);
	}


	protected void goInitialFragment() {
		// Resets the stored enrollment JSON to "{}", so next(null) starts the flow over with empty
		// data.
		enm.setJsonData("{}");

		Fragment fragment = null;
		try {
			fragment = enm.next(null);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Reflection or JSON failures above are only printed and leave fragment null, in which
		// case no navigation happens. MemberType is passed on to the new first fragment.
		if (fragment!=null){
			memberType =  getArguments().getString("MemberType");
			Bundle extra = new Bundle();
			extra.putString("MemberType", memberType);
			fragment.setArguments(extra);
			((MainActivity)getActivity()).replaceFragment(fragment);
		}
		
	}

	@Override
	public void onPositiveClick(int id) {
		// Only dialog id 2, the success dialog, has an action here. Ids 1 and 3 are error dialogs,
		// and their OK just closes them. Drawer navigation is turned back on before the flow
		// restarts.
		switch (id) {			
			case 2: {
				mDrawerItemClickListener.setNavigationAllowed(true);
				goInitialFragment();
				break;
			}
		}
	}

	@Override
	public void onNegativeClick(int id) {

	}
	/**
	 * Builds the payer-info request from the consultant's names. It needs mSubmitEnroll to have
	 * been set by onResume.
	 */
	private String searchPayerInfo() {
		NBGetPayerInfo request = new NBGetPayerInfo();
		request.firstName = mSubmitEnroll.Consultant.FirstName;
		request.lastName = mSubmitEnroll.Consultant.LastName;
		request.middleName = mSubmitEnroll.Consultant.MiddleName;
		return gson.toJson(request);
	}
	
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

		// Payer-info and submit replies each have a PP and a non-PP message type that share one
		// handler. Message types not listed here are ignored.
		if ("NBGetPayerInfo".equals(messageType) || "PPGetPayerInfo".equals(messageType)) {
			proccessGetPayerInfo(msg);
		}
		else if ("SubmitEnroll".equals(messageType) || "PPSubmitEnroll".equals(messageType)) {
			proccessSubmitEnroll(msg);
		}
		else if ("PPZipLookup".equals(messageType)) {
			proccessZipLookup(gson.fromJson(msg, ZipLookup.class));
		}
	}

	@Override
	public void onError(String requestType, Exception error) {

	}

	private void proccessGetPayerInfo(String msg) {
		// The parsed payer info becomes mPayment, which the task and the later submit both read.
		mPayment = gson.fromJson(msg, Payment.class);
		new ProcessPaymentTask().execute();		
	}

	private void proccessSubmitEnroll(String msg) {

		SubmitEnroll respSubmitEnroll = gson.fromJson(msg, SubmitEnroll.class);
		String message = null;
		// Message precedence: a null response gives the generic payment error, then the Consultant
		// status message, then the Payment status message, then the generic payment error for a
		// reply without the new member. A null or empty message means success.
		if (respSubmitEnroll == null) {
			message = getString(R.string.stencil__enroll_payment_error);
		} else if ( (respSubmitEnroll.Consultant != null) && (respSubmitEnroll.Consultant.ResponseStatus != null) ) {
			message = respSubmitEnroll.Consultant.ResponseStatus.Message;	
		}

		// A null response already has a non-empty message at this point, so this check and the
		// later ones stop before reading its fields.
		if ( (message == null) && (respSubmitEnroll.Payment != null) && (respSubmitEnroll.Payment.ResponseStatus != null) ) {
			message = respSubmitEnroll.Payment.ResponseStatus.Message;
		}
		// A reply without the new member (no Consultant, or one without a MemberId) is no success
		// either.
		if ( ((message == null) || (message.equals(""))) && ((respSubmitEnroll.Consultant == null) || (respSubmitEnroll.Consultant.MemberId == null)) ) {
			message = getString(R.string.stencil__enroll_payment_error);
		}
		
		if ( (message == null) || (message.equals("")) ) {
			// The log entry carries the enroller's first and last name as "ElementName=<first>
			// <last>;". Anonymous users are logged as enrollment type Lead, and everyone else by
			// memberType.
			String elementName = "ElementName=" + respSubmitEnroll.Consultant.EnrollerFirstName + " " + respSubmitEnroll.Consultant.EnrollerLastName + ";";
			
			String detailActionParams;
			if (isUserAnonymous()){
				detailActionParams = "enrollmentType=Lead";
			}
			else {
				detailActionParams ="enrollmentType=" + memberType + ";";
			}
			
			ttaService.sendLog("enrolledMember", "Enrollment", elementName, detailActionParams, "", "");
			enrolleeId = respSubmitEnroll.Consultant.MemberId;
			// Resets the "TO_NB_INFO" session entry to "{}" once the enrollment has succeeded.
			getActivity().getSharedPreferences("Session",0).edit().putString("TO_NB_INFO", "{}").commit();
			// Dialog id 2 shows the new member id, and its OK restarts the flow through
			// onPositiveClick.
			DialogFragment dialog = MyAlertDialogFragment.newInstance(PaymentFragment.this, 2, getString(R.string.stencil__enroll_enrollment), getString(R.string.stencil__enroll_success, enrolleeId), getString(android.R.string.ok), null);
			showDialogOnTop(dialog);
		}
		else {
			DialogFragment dialog = MyAlertDialogFragment.newInstance(PaymentFragment.this, 1, getString(R.string.stencil__dialog_Error), message,  getString(android.R.string.ok), null);
			showDialogOnTop(dialog);
		}


	}

	/**
	 * Shows a progress dialog, sends the payment request from enrollInterface off the UI thread,
	 * and reports back on the UI thread. Failures are kept in exception rather than thrown, so
	 * onPostExecute decides between showing an error and going on to submit.
	 */
	private class ProcessPaymentTask extends AsyncTask<Void, Void, Card> {

		private DialogFragment progress;
		private Exception exception;

		@Override
		protected void onPreExecute(){
			progress = MyProgressDialogFragment.newInstance("");
			showDialogOnTop(progress);
		}

		@Override
		protected Card doInBackground(Void... param) {
			Card mCard = null;
			// When mPayment is null this returns null with no exception, and onPostExecute then
			// submits with a null card.
			if (mPayment != null) {
				try {
					
					PropayManager propayManager = new PropayManager(getActivity(), true);
					//Get the Propay request from the payment information interface and execute it
					PropayRequest propayRecuest = enrollInterface.getPropayRequest();
					PropayResponse suscriptionResult = propayManager.execute(propayRecuest);
					// Any code other than "00", or a missing response or code, becomes an
					// exception carrying the generic payment error text.
					if (suscriptionResult == null || suscriptionResult.resultCode == null || !suscriptionResult.resultCode.equals("00")) {
						throw new Exception(getString(R.string.stencil__enroll_payment_error));
					}
					else {
						// Token, PaymentToken and ApprovalCode all get the same paymentMethodId
						// from the response.
						mCard = new Card();
						mCard.Token = suscriptionResult.paymentMethodId;
						mCard.PaymentToken = suscriptionResult.paymentMethodId;
						mCard.ApprovalCode = suscriptionResult.paymentMethodId;
					}
				} catch (Exception e) {
					this.exception = e;
					e.printStackTrace();
					mCard = null;
				} 
			}
			return mCard;

		}

		protected void onPostExecute(Card card) {
			dismissDialogOnTop(progress);
			if (exception != null) {
				String message = null;
				// Library and JSON failures, and failures without a message, show the generic
				// order-fail text instead of their own message.
				if(exception instanceof LeapException || exception instanceof JSONException || exception.getMessage() == null){
				    message = getString(R.string.stencil__order_fail);
                } else {
                    message = this.exception.getMessage();
                }
				// A message containing "Server Error" gets the fixed order-fail alert. Any other
				// message is shown as is in dialog id 3, whose OK does nothing more.
				if(message.contains("Server Error")){
					showDialogError();
				} else {
					DialogFragment dialog = MyAlertDialogFragment.newInstance(PaymentFragment.this, 3, "Error", message, getString(android.R.string.ok), null);
					showDialogOnTop(dialog);
				}
			} else {

				// After a successful token, an "enroll" event is logged with the current member id
				// and either Lead or memberType. The enrollment is then submitted with the token
				// card, and the reply type depends on hasPP. Both reply types go to
				// proccessSubmitEnroll.
				String detailActionParams ="memberId=" + com.nordenia.networkbuilder.util.Utils.getCurrentMemberId(getActivity(), mobileLibraryManager) + ";";
				String elementName ;

				if (isUserAnonymous()){
					elementName = "ElementName=Lead;";
				}
				else{
					elementName = "ElementName=" + memberType + ";";
				}
				ttaService.sendLog("enroll", "Enrollment", elementName, detailActionParams, "", "");
				if (Utils.hasPP(getActivity())){
					MessengerTask.execute(getActivity(), PaymentFragment.this, gson.toJson(enrollInterface.getSubmitEnrollJson(mSubmitEnroll, mPayment, card)), "PPSubmitEnroll");}
				else {
					MessengerTask.execute(getActivity(), PaymentFragment.this, gson.toJson(enrollInterface.getSubmitEnrollJson(mSubmitEnroll, mPayment, card)), "SubmitEnroll");}
			}
		}

		private void showDialogError(){
			// Uses a platform AlertDialog shown directly, not through showDialogOnTop. It can't be
			// cancelled, so only OK closes it.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle("Error");
			alertDialogBuilder
					.setMessage(getString(R.string.stencil__order_fail))
					.setCancelable(false)
					.setPositiveButton(getString(android.R.string.ok),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
						}
					});
			
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		}

	}

	private void proccessZipLookup(ZipLookup zipLookup) {	
		// A list is shown only when the reply has no Error and at least one zip block. With an
		// error or an empty list, nothing visible happens.
		if(zipLookup.Error == null){	
		
			final List<ZipBlock> zipBlockList = zipLookup.ZipBlocks;	
			
			if(zipBlockList.size() > 0){
				// ArrayAdapter shows each ZipBlock through its toString.
				ArrayAdapter<ZipBlock> adapterLeads = new ArrayAdapter<ZipBlock>(
						getActivity(),	
						android.R.layout.simple_dropdown_item_1line,
						zipBlockList	
				);	
				AlertDialog dialog = new AlertDialog.Builder(getActivity())	
						.setAdapter(adapterLeads, new DialogInterface.OnClickListener() {	
							public void onClick(DialogInterface dialog, int which) {
								// Choosing an entry fills the billing fields from that block and
								// switches the button to "Clear", so the next click clears them.
								ZipBlock value = zipBlockList.get(which);
								enrollInterface.setBillingZipBlockData(value);
								lookupMailingZipButton.setText(getResources().getString(R.string.stencil__enroll_lookup_zip_clear));		
								lookupMailingZipButton.setTag("Clear");	
							}	
						}).create();	
				dialog.show();	
			}
		}
	}

	private boolean isUserAnonymous(){
		boolean uerAnonymous = false;
		Profile profile = null;
		try {
			profile = mobileLibraryManager.getProfileService().getCurrentProfile();
			// A non-empty anonymousId marks the user as anonymous. A LeapException from the
			// profile service leaves the result false.
			if (profile.anonymousId!=null && !profile.anonymousId.equals("")){
				uerAnonymous = true;
			}


		} catch (LeapException e1) {
			e1.printStackTrace();
		}
		return uerAnonymous;
	}

}
