/*
 * Shows a titleless PIN dialog and checks the PIN entered against the current profile's
 * "AnonymousPin" extension. When the PinView reports a full PIN, the PIN is hashed with SHA2. Only
 * a match sets result to RESULT_OK, and onDismiss then hands result to the PIN listener. The
 * forgot-PIN button sends an "AnonymousResetPin" request through MessengerTask, with this fragment
 * as the TaskListener. If onResponse finds an empty error code, a background task reloads the
 * profile and reports its outcome to the forgot-PIN listener. Both listeners are optional, since
 * every call checks them for null.
 */
package com.nordenia.shopfactor.settings;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.ProfileService;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.commons.utils.SHA2;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.fragment.BaseDialogFragment;
import com.nordenia.stencil.lib.ui.util.Utils;
import com.nordenia.stencil.lib.ui.widget.DialogError;
import com.nordenia.stencil.lib.ui.widget.PinView;

import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class PinDialogFragment extends BaseDialogFragment implements TaskListener {
	
	/**
	 * Called from onDismiss with RESULT_OK or RESULT_ERROR, once for each dismissal.
	 */
	public interface PinDialogListener {
		void onConfirmationCode(String result);
    }
	
	/**
	 * Receives the outcome of the profile reload that follows a reset-PIN reply with an empty
	 * error code; on failure the string is the LeapException message.
	 */
	public interface ForgotPinDialogListener {
		void onForgotPinSuccessful();
		void onForgotPinError(String error);
    }	
	
	/**
	 * The two values passed to onConfirmationCode; SettingsFragment acts only on RESULT_OK.
	 */
	public static final String RESULT_OK = "OK";
	public static final String RESULT_ERROR = "ERROR";
	
	
	@Inject
	AuthenticatorService authenticatorService;
	@Inject
	MobileLibraryManager mobileLibraryManager;
	
	private PinView pinView;
	private Button buttonForgotPin;
	
	private PinDialogListener listenerPIN;
	private ForgotPinDialogListener listenerForgotPIN;

	/**
	 * Reset to RESULT_ERROR each time the view is created and set to RESULT_OK only after a
	 * matching PIN, so a dialog closed in any other way reports an error.
	 */
	private String result;
	
	
	public void setListenerPIN(PinDialogListener listener){
		this.listenerPIN = listener;
	}
	
	public void setListenerForgotPIN(ForgotPinDialogListener listener){
		this.listenerForgotPIN = listener;
	}	
	
	public static PinDialogFragment newInstance() {
		PinDialogFragment fragment = new PinDialogFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The title is removed here, before the inflated view is attached to the dialog window,
		// because Window.requestFeature is only accepted before content is added.
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.stencil_pin_dialog, container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		Point size = new Point();
		Display display = window.getWindowManager().getDefaultDisplay();
		display.getSize(size);
		int width = size.x;
		// Width is 85% of the display width: on a 1080-pixel display, (int)(1080 * 0.85) gives 918
		// pixels; height wraps the content. Because this runs in onResume, it is applied each time
		// the dialog returns to the front.
		window.setLayout((int) (width * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		result = RESULT_ERROR;

		pinView = (PinView) v.findViewById(R.id.stencil__authenticator_login_pin_edit); 	
		
		buttonForgotPin = (Button) v.findViewById(R.id.stencil__authenticator_login_forgot_button);
		
    	// A match sets result before calling dismiss, so onDismiss reports OK. A mismatch clears
    	// the entry and shows an error, leaving the dialog open for another attempt; the keyboard
    	// is hidden in both cases.
    	pinView.setOnFullPinListener(new PinView.OnFullPinListener() {
			
			@Override
			public void onFullPin(View v, String pin) {
				if(isValidPIN(pin)) {
					result = RESULT_OK;
					dismiss();
				} else {
					pinView.clearPin();
					showDialogError();
				}
				Utils.hideKeyboard(v);
			}
		});
    	
    	buttonForgotPin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forgotPIN();				
			}
		});
		
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Runs for every dismissal, including back press, so the listener always hears a result.
		if(listenerPIN != null)
			listenerPIN.onConfirmationCode(result);
		
	}
	
	/**
	 * Hashes the entered PIN with SHA2.createHash and compares it with the stored "AnonymousPin"
	 * value, so the stored value must be in the same hash format. Returns false when the extension
	 * is absent, or when hashing or the profile lookup throws.
	 */
	private boolean isValidPIN(String password){
		
		try {
			String pinHash = SHA2.createHash(password);
		
			ProfileServiceImpl profileService = (ProfileServiceImpl) mobileLibraryManager
				 .getProfileService();
		 	Profile profile = profileService.getCurrentProfile();
		 	com.nordenia.leaplibrary.api.vo.ExtensionVO anonymousPINExtension = authenticatorService.getExtension(profile, "AnonymousPin");		 	
		 	if(anonymousPINExtension != null && anonymousPINExtension.getValue().equals(pinHash))
		 		return true;
		 	
		} catch (LeapException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	 	return false;
	}
	
	private void showDialogError(){
        // The returned DialogError is not kept; the title and message come from the library's
        // string resources.
        String strMessage = getResources().getString(R.string.stencil_invalid_confirmation_code);
        DialogError.newInstance(getContext(), getResources().getString(R.string.stencil__dialog_Error),
                strMessage);
	}
	
	/**
	 * Builds the request by concatenation; for subscriber id 42 the body is {"SubscriberId":
	 * "42","NotificationType": "SMS"}. The reply arrives in onResponse. If the profile lookup
	 * throws LeapException, nothing is sent.
	 */
	private void forgotPIN(){
		
		try {
			ProfileService profileService = mobileLibraryManager.getProfileService();		 
			Profile profile = profileService.getCurrentProfile();
			String subscId = profile.subscriberId;
			String jsonUserInfo = "{\"SubscriberId\": \"" + subscId + "\"," + 
					"\"NotificationType\": \"SMS\"}"; 			 
			MessengerTask.execute(getActivity(), this, jsonUserInfo, "AnonymousResetPin");
		} catch (LeapException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reloads the profile off the UI thread through a new ProfileServiceImpl. Any LeapException is
	 * captured in a field so that onPostExecute, on the UI thread, can choose which forgot-PIN
	 * callback to call.
	 */
	private class UpdateProfileTask extends AsyncTask<Void, Void, Void> {
		
		private LeapException exception;
		
		@Override
		protected void onPreExecute() {
			// Cleared before the background work so that onPostExecute sees only this run's
			// failure.
			exception = null;
		}

		@Override
		protected Void doInBackground(Void... params) {

			ProfileServiceImpl profileService = new ProfileServiceImpl();
			try {
				profileService.retrieveProfile();
			} catch (LeapException e) {			
				exception = e;
			}				
			
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			
			if(exception == null){
				if(listenerForgotPIN != null)
					listenerForgotPIN.onForgotPinSuccessful();
			} else {
				if(listenerForgotPIN != null)
					listenerForgotPIN.onForgotPinError(exception.getMessage());
			}
				
		}
	}

	/***
	 * TaskListener methods
	 *
	 */

	@Override
	public void onDialogShow(DialogFragment dialog) {
	}

	@Override
	public void onDialogDismis(DialogFragment dialog) {
	}

	/**
	 * Handles the reset-PIN reply. A non-empty ErrorCode shows the server's Message, while an
	 * empty one such as "" starts the profile reload. A parse failure or a missing key only prints
	 * the trace, so no listener is called.
	 */
	@Override
	public void onResponse(String resource, String msg) {

		try{
			JSONObject jsonObj = new JSONObject(msg);
			// throws when the response carries no PIN
			jsonObj.getString("AnonymousPin");
			JSONObject jsonError = jsonObj.getJSONObject("Error");
			String errorCode = jsonError.getString("ErrorCode");
			if(errorCode.length()>0){
				String errorMessage = jsonError.getString("Message");
				DialogError.newInstance(getContext(), errorMessage);
			}else{
				new UpdateProfileTask().execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onError(String message, Exception e) {
	}

	/***
	 * Fin TaskListener methods
	 *
	 */
	
	
}
