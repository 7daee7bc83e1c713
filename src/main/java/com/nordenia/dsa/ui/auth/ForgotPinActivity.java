/*
 * Lets a user request a PIN reset. onCreate locks the orientation by device type, wires the back
 * and reset buttons and shows the app version. doReset normalises the entered name and runs
 * ResetPasswordTask, which shows a progress dialog, calls recoverPassword off the main thread and
 * reports the outcome in an alert. The alert ids link the dialogs to onPositiveClick, where only
 * the success alert leads on to the login screen.
 */
package com.nordenia.dsa.ui.auth;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;
import com.nordenia.stencil.lib.ui.widget.validator.EmailValidator;

public class ForgotPinActivity extends BaseFragmentActivity implements
        View.OnClickListener, MyAlertDialogFragment.MyAlertDialogFragmentListener {

	private Button buttonCancel, buttonReset;
	private PopupEditText popupEditText;
	private TextView textViewVersion;

    /**
     * Dialog ids passed to MyAlertDialogFragment and checked again in onPositiveClick.
     */
    private final static int ALERT_DONE = 1;
    private final static int ALERT_SIMPLE = 2;

	@Inject
    private MobileLibraryManager mobileLibraryManager;
    @Inject
	private AuthenticatorService autenthicatorModule;
	@Inject
	private Application application;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tablets are fixed to landscape and phones to portrait.
		if (isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Load the layout
		setContentView(R.layout.stencil__activity_authenticator_forgotpin);

		this.popupEditText = ((PopupEditText) this
				.findViewById(R.id.popupEditTextEmail));
		this.buttonCancel = (Button) this
				.findViewById(R.id.stencil__back_button);
		this.buttonReset = (Button) this
				.findViewById(R.id.buttonResetForgotPin);
		this.buttonReset.setOnClickListener(this);
		this.buttonCancel.setOnClickListener(this);

        this.popupEditText.setValidator(new EmailValidator(getResources(),
                R.string.stencil__authenticator_email_required,
                R.string.stencil__authenticator_email_invalid));

		// Stays null if the package lookup fails, and is then passed to the version format string
		// as null.
		String versionName = null;

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		textViewVersion = (TextView) findViewById(R.id.textViewVersion);
		textViewVersion.setText(getString(R.string.stencil__myaccount_version, versionName));
	}

	@Override
	protected void onStart() {
		super.onStart();
        mobileLibraryManager.trackActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
        mobileLibraryManager.trackActivityStop(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back goes explicitly to LoginActivity and finishes this screen, instead of relying on
		// the back stack.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(this.buttonCancel)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (view.equals(this.buttonReset)) {
			this.doReset();
		}
	}

	private void doReset() {
		String username = this.popupEditText.getText().toString();
		// In "firstPartOfEmail" mode the user types only the part before "@", and the configured
		// suffix is appended. For example, "ana" becomes "ana" followed by LOGIN_EMAILSUFIX. Input
		// that already contains "@" is rejected with an error alert and sends no request. In any
		// other mode the text is sent as typed.
		if (this.application.getString(R.string.LOGIN_FIELD).equals("firstPartOfEmail")){
			if(username.indexOf("@") == -1){
				String sufix = this.application.getString(R.string.LOGIN_EMAILSUFIX);
				username = username.concat(sufix);
				new ResetPasswordTask().execute(username);
			}else{
                DialogFragment dialog = MyAlertDialogFragment.newInstance(
                        ALERT_SIMPLE, getString(R.string.stencil__dialog_Error),
                        getString(R.string.stencil__authenticator_error),
                        getString(android.R.string.ok), null);
                showDialogOnTop(dialog);
			}
		}else{
			new ResetPasswordTask().execute(username);
		}
	}

	@Override
	public void onPositiveClick(int id) {
		if (id == ALERT_DONE){
			Intent loginIntent = new Intent();
			// Opens the login screen through an implicit intent whose action is the package name
			// plus ".STENCIL.LOGIN", then finishes this screen.
			loginIntent.setAction(getApplicationContext().getPackageName()+".STENCIL.LOGIN");
			startActivity(loginIntent);
			finish();
		}
	}



	@Override
	public void onNegativeClick(int id) {
	}

	/**
	 * Shows a progress dialog on the main thread and calls recoverPassword in the background. The
	 * progress dialog is dismissed before the result alert is shown.
	 */
	private class ResetPasswordTask extends AsyncTask<String, Void, Void> {

		private DialogFragment progress;
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute on the
		 * main thread only after doInBackground returns.
		 */
		private LeapException exception;

		protected void onPreExecute() {
			progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__authenticator_progress_forgotpin));
			showDialogOnTop(progress);
		}

		@Override
		protected Void doInBackground(String... params) {
			String email = params[0];
			try {

				autenthicatorModule.recoverPassword(email);


			} catch (LeapException e) {
				exception = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissDialogOnTop(progress);
			DialogFragment dialog;
			if (exception == null) {
				dialog = MyAlertDialogFragment.newInstance(
						ALERT_DONE, getString(R.string.stencil__authenticator_forgotpin),
						getString(R.string.stencil__authenticator_forgotpin_request),
						getString(android.R.string.ok), null);

			} else {
				int code = exception.code;
				String message = exception.description;
				// Codes 26 and 307 from the library domain are replaced by the invalid-username
				// text; any other error shows the exception's own description.
				if (exception.domain.equals("LeapMobileLibrary") && (code == 26
                        || code == 307)) {
					message = getResources().getString(R.string.stencil__authenticator_username_invalid);
				}

				// Id 0 matches neither ALERT_DONE nor ALERT_SIMPLE, so pressing OK on an error
				// alert only closes it and the user stays on this screen.
				dialog = MyAlertDialogFragment.newInstance(
						0, null,
						message,
						getString(android.R.string.ok), null);
			}
			showDialogOnTop(dialog);
		}

	}

}
