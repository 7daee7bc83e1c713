/*
 * Shows and saves the anonymous account form (first name, last name, email, mobile) and, when
 * security is on, a section for changing the PIN. On first setup the form goes to the server as
 * the "AnonymousNamed" command, and onResponse handles the reply. That reply may carry an
 * anonymous id; after an optional name confirmation, AnonymousUserInfoTask adopts that id, logs
 * in, refreshes the profile and stores the info in SettingsManager. When stored info already
 * exists, the update is saved only locally, behind the PIN dialog if security is on. saveData
 * fills jsonUserInfo for the task, and onResponse keeps aId and fullName for onPositiveClick.
 */
package com.nordenia.shopfactor.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.commons.utils.SHA2;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.shopfactor.checkout.CheckoutActivity;
import com.nordenia.shopfactor.checkout.CheckoutNavegationManager;
import com.nordenia.shopfactor.data.AnonymousUserInfo;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.authenticator.UserDataUtil;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.Utils;
import com.nordenia.stencil.lib.ui.widget.DialogError;
import com.nordenia.stencil.lib.ui.widget.PinView;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;

import org.json.JSONObject;

public class UpdateAccountFragment extends BaseFragment 
				implements MyAlertDialogFragment.MyAlertDialogFragmentListener, TaskListener, PinView.OnFullPinListener, View.OnClickListener,
				PinDialogFragment.PinDialogListener, PinDialogFragment.ForgotPinDialogListener {

	static final String
	EXTENSION_ANONYMOUS_USERINFO		= "AnonymousUserInfo",
	EXTENSION_ANONYMOUS_SECURITY		= "AnonymousSecurity",
	EXTENSION_ANONYMOUS_PIN				= "AnonymousPin";


	/**
	 * True once stored anonymous info was found in onViewCreated; it picks first-time server setup
	 * or local update in the update button handler, and it picks the title.
	 */
	private boolean hasInfo;
	
	private PopupEditText
	shopfactorUpdateAccountFirstname,
	shopfactorUpdateAccountLastname,
	shopfactorUpdateAccountEmail,
	shopfactorUpdateAccountMobilePhone;

	private Button btnSave;

	private PinView pvNewPin, pvConfNewPin;
	private LinearLayout changePinLinearLayout;

	@Inject
	private MobileLibraryManager mobileLibraryManager;

	@Inject
	private SettingsManager sm;
		
	@Inject
	private AuthenticatorService authenticatorModule;
	
	/**
	 * Last serialized AnonymousUserInfo; saveData sets it before the server call, and
	 * AnonymousUserInfoTask parses, rewrites and stores it, so the task depends on saveData having
	 * run first.
	 */
	private String jsonUserInfo;

	/**
	 * Copied from the server reply in onResponse and kept so onPositiveClick can start
	 * AnonymousUserInfoTask after the user confirms the name.
	 */
	private String
	aId,
	fullName;

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.shopfactor__fragment_update_account, null );
	}

	@Override	
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		changePinLinearLayout = (LinearLayout) view.findViewById( R.id.shopfactor_change_pin_layput);

		pvNewPin							= (PinView) view.findViewById( R.id.shopfactor_chenge_pin );
		pvConfNewPin						= (PinView) view.findViewById( R.id.shopfactor_change_pin_conf );


		// Both PIN views report to onFullPin, which moves focus forward once a view is full.
		pvNewPin.setOnFullPinListener( this );
		pvConfNewPin.setOnFullPinListener( this );

		btnSave								= (Button) view.findViewById( R.id.shopfactor__chenge_pin_save );
		btnSave.setOnClickListener( this );

		shopfactorUpdateAccountFirstname	= (PopupEditText) view.findViewById( R.id.shopfactor__update_account_firstname );		
		shopfactorUpdateAccountLastname		= (PopupEditText) view.findViewById( R.id.shopfactor__update_account_lastname );
		shopfactorUpdateAccountEmail		= (PopupEditText) view.findViewById( R.id.shopfactor__update_account_email );
		shopfactorUpdateAccountMobilePhone	= (PopupEditText) view.findViewById( R.id.shopfactor__update_account_mobile_phone );

		Button setUpdateBtn = (Button) view.findViewById( R.id.shopfactor__button_update );
		setUpdateBtn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						// No stored info yet, so this is first setup and the form goes to the
						// server.
						if (!hasInfo){
							try
							{
								saveData();
							} catch (LeapException e)
							{
								DialogError.newInstance( getContext(), e.getMessage() );
								e.printStackTrace();
							}
						} else {
							// With security on, the local save waits for the PIN dialog;
							// onConfirmationCode runs saveDataLocal only when the dialog reports
							// "OK".
							if (sm.isSecurityOn()){
								FragmentManager fm = getFragmentManager();
								PinDialogFragment signDialogFragment = PinDialogFragment.newInstance();
								signDialogFragment.setListenerPIN( UpdateAccountFragment.this );
								signDialogFragment.setListenerForgotPIN( UpdateAccountFragment.this );
								signDialogFragment.show( fm, "fragment_pin" );												
							}else{
								try
								{
									saveDataLocal();
								} catch (LeapException e)
								{
									DialogError.newInstance( getContext(), e.getMessage() );
									e.printStackTrace();
								}
							}
						}
					}
				}
				);

		hasInfo = false;
		// The change-PIN section only makes sense when security is enabled, so it is hidden
		// otherwise.
		if (!sm.isSecurityOn()){
			changePinLinearLayout.setVisibility( View.GONE );
		}

		
		
		// Stored info prefills every field, and email is disabled so an existing account keeps its
		// email.
		String aUserInfo = sm.getAnonymousUserInfo();
		
		if (aUserInfo != null){

			hasInfo = true;
			AnonymousUserInfo userInfo = gson.fromJson( aUserInfo, AnonymousUserInfo.class );
			shopfactorUpdateAccountFirstname.setText( userInfo.FirstName );
			shopfactorUpdateAccountLastname.setText( userInfo.LastName );
			shopfactorUpdateAccountEmail.setText( userInfo.Email );
			shopfactorUpdateAccountMobilePhone.setText( userInfo.Mobile );
			shopfactorUpdateAccountEmail.setEnabled( false );
			
		}else{

			// Without stored info, a Facebook profile JSON kept in the "Session" preferences is
			// used to prefill email and name if present.
			SharedPreferences sharedPref = getActivity().getSharedPreferences("Session", Context.MODE_PRIVATE);
			String value = sharedPref.getString("facebookProfileJson", null);
			
			if (value != null){
				FacebookProfile fbProfile = gson.fromJson( value, FacebookProfile.class );
				shopfactorUpdateAccountEmail.setText( fbProfile.email );
				// The name is split on single spaces, and the first and last pieces are used: "Ana
				// Maria Lopez" gives "Ana" and "Lopez", middle names are dropped, and a one-word
				// name "Ana" fills both fields with "Ana".
				String[] splitName = fbProfile.name.split(" ");
				shopfactorUpdateAccountFirstname.setText( splitName[0] );
				shopfactorUpdateAccountLastname.setText( splitName[splitName.length - 1] );
				
			}
		}

		// The title reflects setup or update, and the cancel action just pops the back stack
		// without saving.
		ActionBarCustomizationUtil.makeActionBar(
				hasInfo ? getString(R.string.shopfactor__settings_update_account) : getString(R.string.shopfactor__settings_account_setup), //title
						null, //logoDrawableId
						0, // backgroundColorId
						null, // logoImageDrawable
						getString( R.string.stencil__cancel ), // cancelTxt;
						0, // cancelImage
						new View.OnClickListener(){
							@Override
							public void onClick(View view){
								getFragmentManager().popBackStack();
							}
						},
						getActivity()
				);		


		if (!hasInfo){
			setUpdateBtn.setText( R.string.stencil__done );
		}


	}

	@Override
	public void onFullPin( View v, String pin ) {
		if(v == pvNewPin){
			pvConfNewPin.requestFocus();
		} else if (v == pvConfNewPin){
			btnSave.requestFocus();
			Utils.hideKeyboard( v );
		}
	}

	@Override
	public void onClick( View v ) {
		if( btnSave == v ){
			boolean showError = false;
			String errorMessage = "";

			String newPin	= pvNewPin.getPin().trim();
			String confNewPin	= pvConfNewPin.getPin().trim();

			// Both PINs must be non-empty after trimming and equal: "1234" and "1243" give the
			// mismatch message, and a blank entry gives the invalid-PIN message.
			if(newPin.length() == 0 || confNewPin.length() == 0){
				showError = true;
				errorMessage = "Please, enter a valid PIN.";
			} else {
				if(!newPin.equals(confNewPin)){
					showError = true;
					errorMessage = "PIN and confirm Pin values does not match.";
				}
			}

			if(showError){
				DialogError.newInstance( getContext(),
						errorMessage);
			} else{
				try{
					// The PIN is hashed before it reaches SettingsManager; a hashing failure is
					// only printed and nothing is saved.
					newPin = SHA2.createHash( newPin );
					new AnonymousSecuritySetterTask().execute( newPin );
				} catch( Exception e){
					e.printStackTrace();
				}	
			}
		}
	}

	@Override
	public void onDialogShow( DialogFragment dialog ) {
		showDialogOnTop( dialog );			
	}

	@Override
	public void onDialogDismis( DialogFragment dialog ) {			
		dismissDialogOnTop( dialog );
	}

	@Override
	public void onResponse( String messageType, String msg ) {		
		try
		{
			JSONObject response = new JSONObject( msg );
			aId = response.getString( "AnonymousId" );
		    String name = response.getString( "FirstName" );
		    String lastName = response.getString( "LastName" );
			// Joining then trimming keeps a single name clean: "Ana" and "" give "Ana " and then
			// "Ana".
			fullName = name + " " + lastName;
		    fullName = fullName.trim();

			// The literal text "null" is treated like a missing id, so that reply falls through to
			// the error branch.
			if(aId != null && !aId.equals( "null" ) && aId.length() > 0){				

				Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
				// When the server returns a different id than the current profile, the names must
				// match exactly, case included, before the id is adopted; otherwise the user is
				// asked, and the answer arrives in onPositiveClick or onNegativeClick.
				if (!profile.anonymousId.equals( aId )){
					if (name.equals( profile.firstName ) && lastName.equals( profile.lastName )){
						new AnonymousUserInfoTask().execute( aId, fullName );
					}else{
						//Check with user the difference in names
						DialogFragment dialog = MyAlertDialogFragment.newInstance( this, 0, "Are you this?", fullName, getString( android.R.string.yes ), getString( android.R.string.no ) );			
						showDialogOnTop( dialog );
					}
				}else{
					new AnonymousUserInfoTask().execute( aId, fullName );
				}
			
				
			}else{

				// The error dialog appears only when ErrorCode is non-empty; an empty code ends
				// silently.
				JSONObject error = response.getJSONObject( "Error" );
				String errorCode = error.getString( "ErrorCode" );
				if (errorCode.length() > 0){
					String errorMessage = error.getString( "Message" );
					DialogError.newInstance( getContext(),
							errorMessage );
				}
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

	}

	@Override
	public void onError( String messageType, Exception ex ) {
	}

	@Override
	public void onPositiveClick( int id ) {
		// The user confirmed the returned name, so the id saved in onResponse is adopted.
		new AnonymousUserInfoTask().execute( aId, fullName );
	}

	@Override
	public void onNegativeClick( int id ) {
		shopfactorUpdateAccountEmail.setText( "" );
		shopfactorUpdateAccountMobilePhone.setText( "" );
		DialogError.newInstance( getContext(), "Please, provide a different email address and phone." );
	}

	@Override
	public void onConfirmationCode( String result ) {
		// Any result other than exactly "OK" leaves the form unsaved.
		if ( result.equals( "OK" )){
			try
			{
				saveDataLocal();
			} catch (LeapException e)
			{
				DialogError.newInstance( getContext(), e.getMessage() );
				e.printStackTrace();
			}
		}	
	}

	@Override
	public void onForgotPinSuccessful() {
	}

	@Override
	public void onForgotPinError( String error ) {
	}







	/////////
	// Private Methods
	/////////

	private void saveData() throws LeapException{	

		// Proceeds only when check(true) passes; otherwise nothing is sent.
		if (check( true )){

			UserDataUtil dataUtil = new UserDataUtil( getContext().getApplicationContext() );
			dataUtil.getGuid();
			AnonymousUserInfo userInfo = new AnonymousUserInfo();
			Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
			userInfo.FirstName = shopfactorUpdateAccountFirstname.getText().toString();
			userInfo.LastName = shopfactorUpdateAccountLastname.getText().toString();
			userInfo.Email = shopfactorUpdateAccountEmail.getText().toString();	
			userInfo.Mobile = shopfactorUpdateAccountMobilePhone.getText().toString();	
			// The current profile's id is sent, and the reply may name a different id, which
			// onResponse compares against the profile.
			userInfo.AnonymousId = profile.anonymousId;
			
			jsonUserInfo = gson.toJson( userInfo	);	

			// The fragment is the listener, so the server reply comes back to onResponse.
			MessengerTask.execute( 
					getActivity(), //activity
					this, //listener
					jsonUserInfo, //payload
					"AnonymousNamed"); //command name



		}
	}

	/**
	 * Builds the same payload as saveData but stores it directly through SettingsManager and
	 * leaves the screen, with no server call.
	 */
	private void saveDataLocal() throws LeapException{	

		if (check( true )){

			UserDataUtil dataUtil = new UserDataUtil( getContext().getApplicationContext() );
			dataUtil.getGuid();
			AnonymousUserInfo userInfo = new AnonymousUserInfo();
			Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
			userInfo.FirstName = shopfactorUpdateAccountFirstname.getText().toString();
			userInfo.LastName = shopfactorUpdateAccountLastname.getText().toString();
			userInfo.Email = shopfactorUpdateAccountEmail.getText().toString();	
			userInfo.Mobile = shopfactorUpdateAccountMobilePhone.getText().toString();	
			userInfo.AnonymousId = profile.anonymousId;

			jsonUserInfo = gson.toJson( userInfo	);	

			sm.setAnonymousInfo( jsonUserInfo );

			getFragmentManager().popBackStack();

		}
	}
	/////////
	// Private Classes
	/////////

	private class AnonymousSecuritySetterTask extends AsyncTask<String, Void, Void> {	

		/**
		 * Captured on the background thread and reported in onPostExecute on the UI thread, where
		 * dialogs can be shown.
		 */
		private Exception exception;
		private DialogFragment progress;

		@Override
		protected void onPreExecute() {
			this.exception	= null;			
			progress = MyProgressDialogFragment.newInstance( "" );
			showDialogOnTop( progress );            
		}

		@Override
		protected Void doInBackground( String... params ) {
			try {
				// Stores the already hashed PIN; a LeapException is kept for onPostExecute.
				sm.setAnonymousPin( params[ 0 ]	);	
			} catch( LeapException e ){
				this.exception = e;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute( final Void unused ) {
			
			dismissDialogOnTop( progress );
			
			// Success shows the PIN-changed message, and failure shows the exception message.
			if( this.exception == null ){
				DialogError.newInstance( getContext(),
						                 getString( R.string.stencil__myaccount_changepin ),
						                 getString( R.string.stencil__authenticator_reset_pin_successful ));
			} else {
				DialogError.newInstance( getContext(), exception.getMessage() );
			}
		}

	}

	/**
	 * Runs with the anonymous id as params[0] and the full name as params[1], and moves the local
	 * profile and session over to that id.
	 */
	private class AnonymousUserInfoTask extends AsyncTask<String, Void, Void> {	

		private Exception exception;
		private DialogFragment progress;

		@Override
		protected void onPreExecute() {
			this.exception	= null;			
			progress = MyProgressDialogFragment.newInstance( "" );
			showDialogOnTop( progress );            
		}

		@Override
		protected Void doInBackground( String... params ) {
			try {
				String guid = params[ 0 ];
				String fullName = params[ 1 ];

				Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
				// Switching is needed only when the id differs from the profile; in that case the
				// id is written into jsonUserInfo, saved through UserDataUtil and set on the
				// in-memory profile.
				if (!profile.anonymousId.equals( guid )){
					Gson gson = new Gson();
					// If jsonUserInfo was never set, the parse yields null, the next line throws,
					// and the outer catch reports that as the task's error.
					AnonymousUserInfo aui = gson.fromJson( jsonUserInfo, AnonymousUserInfo.class );
					aui.AnonymousId = guid;
					jsonUserInfo = gson.toJson( aui );
					UserDataUtil dataUtil = new UserDataUtil( getContext().getApplicationContext() );
					dataUtil.saveGuid( guid );

					profile.anonymousId = guid;

					// A session must exist before clearances can be set up, so an anonymous login
					// with the app's default PIN is done first when nobody is logged in.
					if (!authenticatorModule.isLogged()){

						// Do Anonymous Login
						authenticatorModule.anonymousLogin(
								guid, //guid,
								getContext().getResources().getString(R.string.app_anonymous_def_pin), //pin,
								true);
					}

					if (!authenticatorModule.hasClearances()){

						// A clearance setup failure is only printed and does not stop the task.
						try {
							authenticatorModule.setupClearances( guid, fullName );
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					authenticatorModule.anonymousLoginAndNotify(
							guid, //guid,
							getContext().getResources().getString(R.string.app_anonymous_def_pin), //pin,
							true);

				}
				// The profile refresh runs whether or not the id changed; if it fails, the error
				// is recorded but the info is still stored.
				ProfileServiceImpl profileService =(ProfileServiceImpl) mobileLibraryManager.getProfileService();

				try {
				profileService.retrieveProfile();
				} catch (LeapException e){
					this.exception	= e;	
				}
				sm.setAnonymousInfo( jsonUserInfo );
			} catch (Exception ex) {
				this.exception	= ex;	
			}
			return null;
		}

		@Override
		protected void onPostExecute( final Void unused ) {

			dismissDialogOnTop( progress );

			// On success, a checkout in progress moves to its next step using the cart JSON from
			// the activity's "CART_EXTRAS" extra; anywhere else the screen is closed.
			if( this.exception == null ){
				Activity act = getActivity();
				if ( act instanceof CheckoutActivity ) {
					CheckoutNavegationManager onm = new CheckoutNavegationManager( act );

					Intent intent = act.getIntent();
					Bundle b = intent.getExtras();
					String jsonData = b.getString( "CART_EXTRAS" );

					onm.setJsonData( jsonData );

					getActivity().getSupportFragmentManager().beginTransaction()
					.replace( R.id.content_frame, onm.next(null), "CheckOut" )
					.commit();

				}else{			
					getActivity().getSupportFragmentManager().popBackStackImmediate();
				}

			} else{
				// Any failure keeps the user on this screen and shows the exception message.
				DialogError.newInstance( getContext(), exception.getMessage() );
			}

		}

	}

}
