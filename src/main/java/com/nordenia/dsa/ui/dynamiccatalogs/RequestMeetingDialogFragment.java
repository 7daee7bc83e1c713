/*
 * Shows a frameless dialog where the user writes a meeting request to a vendor, then posts it as a
 * JSON subscriber message. newInstance stores the vendor name and email in the arguments, onCreate
 * reads them back, and onViewCreated loads the application, account and message-type codes and
 * wires both buttons. Pressing send with non-blank text starts sendRequestMeetingTask, which shows
 * a progress dialog, calls sendRequestMeeting on a background thread, then shows a thanks or error
 * alert. sendRequestMeeting depends on the codes read in onViewCreated, so the view must exist
 * before a send starts.
 */
package com.nordenia.dsa.ui.dynamiccatalogs;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.commons.utils.GUID;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.leaplibrary.messaging.api.MessagingModuleManager;
import com.nordenia.leaplibrary.messaging.api.vo.SubscriberMessageVO;
import com.nordenia.leaplibrary.messaging.impl.MessagingServiceImpl;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment.MyAlertDialogFragmentListener;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.fragment.RoboDialogFragment;

public class RequestMeetingDialogFragment extends RoboDialogFragment implements OnClickListener,MyAlertDialogFragmentListener {
	private static final Logger LOG = LoggerFactory.getLogger(RequestMeetingDialogFragment.class);
	/**
	 * Request code passed to every alert this fragment opens, on success and on failure alike.
	 */
	private static final int ALERT_SIMPLE=1;
	
	private TextView title;
	private EditText bodyEditText;
	private Button sendBtn,closeBtn;
	/**
	 * Sent in the message as vendorEmail, while vendor is shown as the dialog title and sent as
	 * vendor.
	 */
	private String emailVendor;
	private String vendor;

	
	@Inject 
	private Application application;
	@Inject
	private AuthenticatorService authenticatorService;	
	@Inject 
	private MobileLibraryManager mobileLibraryManager;
	@Inject 
	private MessagingModuleManager messagingModuleManager;
	@Inject
	TTAHelper ttaService;
	
	private String applicationCode;
	private String accountCode;
	private String requestMeetingMessageType;
	
	/**
	 * The two values go into the arguments Bundle that onCreate reads, so they are restored when
	 * the framework recreates the fragment.
	 */
	static RequestMeetingDialogFragment newInstance(String emailVendor, String vendor) {
		RequestMeetingDialogFragment f = new RequestMeetingDialogFragment();
		Bundle args = new Bundle();
		args.putString("emailVendor",emailVendor);
		args.putString("vendor",vendor);
		f.setArguments(args);
		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        this.emailVendor = getArguments().getString("emailVendor");
        this.vendor = getArguments().getString("vendor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stencil__dialogfragment_meeting, container, false);
    }
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Read here rather than in onCreate because the injected Application is used;
		// sendRequestMeeting uses all three values for the extension lookup and the message type.
		applicationCode = application.getString(R.string.APPLICATION_CODE);
		accountCode = application.getString(R.string.ACCOUNT_CODE);
		requestMeetingMessageType = application.getString(R.string.REQUEST_METTING_MESSAGETYPE);
		

		title = (TextView) view.findViewById(com.nordenia.stencil.lib.R.id.stencil__suggestions_title);
		title.setText(vendor);

		bodyEditText = (EditText) view.findViewById(R.id.stencil__suggestions_edit);
		
		sendBtn = (Button) view.findViewById(R.id.stencil__suggestions_buttonsend);
		closeBtn = (Button) view.findViewById(R.id.stencil__suggestions_buttonclose);
		
		
		sendBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Send acts only when the trimmed text has at least one character, so pressing send with
		// blank or whitespace-only text does nothing. When validatePurchaseExpiration returns
		// true, the purchase notice is shown instead and no message is sent.
		if (bodyEditText.getText().toString().trim().length() > 0 && v.equals(sendBtn)){
			if(authenticatorService.validatePurchaseExpiration()){
				BaseFragmentActivity.notifyPurchase();
			}else{
				new sendRequestMeetingTask().execute();
			}
		}			
		// Checked separately from the send branch, so close dismisses the dialog whatever the text
		// holds.
		if(v.equals(closeBtn))
			nextActivity();			
	}

	private void nextActivity(){
		dismiss();
    }
	

	/**
	 * A positive click that reaches this listener dismisses the request dialog; a negative click
	 * changes nothing.
	 */
	public void onPositiveClick(int which) {
		nextActivity();
	}
	public void onNegativeClick(int which) {
	}
	
	/**
	 * Runs on the AsyncTask background thread. Returns true only when the current profile loads
	 * and sendMessage completes, both without a LeapException.
	 */
	public boolean sendRequestMeeting(String message){
		long currentTimeInMillis = System.currentTimeMillis();
		// Keeps the time in the range 0 to 2^32−1 before it seeds the message id; for example 2^32
		// + 5 milliseconds gives 5.
		long adjustedTimeInMillis = currentTimeInMillis % 4294967296L;
		String id = new GUID(adjustedTimeInMillis).toString();
		String company = null;
		String firstName = null;
		String lastName = null;
		String phone = null;
		String mail = null;

		try {
			Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
			
			mail = profile.email;
			firstName = profile.firstName;
			lastName = profile.lastName;
			
			ExtensionVO extensionCompany = profile.findExtension("company", applicationCode, accountCode);
			ExtensionVO extensionPhone = profile.findExtension("phone", applicationCode, accountCode);
			
			// A missing company or phone extension is sent as an empty string, while name and
			// email are sent as the profile holds them.
			if(extensionCompany != null)
				company = extensionCompany.getValue();
			else
				company = "";
			
			if(extensionPhone != null)
				phone = extensionPhone.getValue();
			else
				phone = "";
			
		} catch (LeapException e) {
			// If the profile cannot be loaded, the send stops here and nothing is built or posted.
			e.printStackTrace();
			return false;
		}
		
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("company",company);
			jsonObject.put("firstName",firstName);
			jsonObject.put("lastName",lastName);
			jsonObject.put("email",mail);
			jsonObject.put("phone",phone);
			jsonObject.put("vendor", vendor);
			jsonObject.put("vendorEmail", emailVendor);
			jsonObject.put("comment", message);
			
			SubscriberMessageVO subscriberMessageVO = new SubscriberMessageVO();
			subscriberMessageVO.setId(id);
			// The type is the account code and the configured message type joined with no
			// separator.
			subscriberMessageVO.setMessageType(accountCode + requestMeetingMessageType);
			subscriberMessageVO.setTtl(0);
			subscriberMessageVO.setMessageEncoding("json");
			subscriberMessageVO.setContent(jsonObject.toString());
			subscriberMessageVO.setPostedAt(new Date());					
			
			MessagingServiceImpl messagingService =(MessagingServiceImpl) messagingModuleManager.getMessagingService();
			
			messagingService.sendMessage(subscriberMessageVO);
			
			// Reached only when sendMessage returns without throwing; JSON and messaging errors
			// are logged and fall through to return false.
			return true;
		} catch (JSONException e) {
			LOG.error("answerPoll: exception parsing json: {}",e.getMessage());
		}catch (LeapException e) {
			LOG.error("sendMessageFailed: {}",e.description);
		}
		return false; 
	}
	
	
	/**
	 * send is written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
	 * thread after the background step finishes.
	 */
	private class sendRequestMeetingTask extends AsyncTask<Void, Void, Void>{
		private String bodySuggestions;
		private boolean send;
		private DialogFragment progress;
		
		@Override
		protected void onPreExecute() {
			// Creates a new progress dialog
			progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__processing));
			showDialogOnTop(progress);
			// Read the text on the UI thread before the background work starts
			bodySuggestions = bodyEditText.getText().toString();
		}

		@Override
		protected Void doInBackground(Void... params) {
			send = sendRequestMeeting(bodySuggestions);	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Close the progress dialog
			dismissDialogOnTop(progress);
			// On success the request dialog is dismissed and a thanks alert is added; on failure
			// the dialog stays open with its text, and an error alert is shown and logged.
			if (send) {
				ttaService.sendLog("UseFeature", "SendreRequestMeeting", "", "", "", "");
				nextActivity();
    			DialogFragment dialog = MyAlertDialogFragment.newInstance(ALERT_SIMPLE, getString(R.string.stencil__suggestions_sent), getString(R.string.stencil__request_meeting_thanks), getString(R.string.stencil__ok),null);
				showDialogOnTop(dialog);
			} else {
    			DialogFragment dialog = MyAlertDialogFragment.newInstance(ALERT_SIMPLE, getString(R.string.stencil__dialog_Error), getString(R.string.stencil__leapcentralerror), getString(R.string.stencil__ok), null);
				showDialogOnTop(dialog);
				ttaService.sendLog("Error", getString(R.string.stencil__leapcentralerror), "Suggestions","", "", "");
			}
		}
		
		protected final void showDialogOnTop(DialogFragment dialog) {
		    // Adds the dialog to the host activity's fragment manager with no tag and commits the
		    // transaction at once.
		    final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction().add(dialog,null);
		    ft.commit();
		}
		
		protected final void dismissDialogOnTop(DialogFragment dialog) {
			dialog.dismiss();
		}
	}
}
