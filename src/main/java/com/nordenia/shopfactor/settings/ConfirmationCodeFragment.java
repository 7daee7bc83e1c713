/*
 * Lets a user secure an anonymous account by entering the confirmation code passed in the fragment
 * arguments under "ConfirmationCode" and a new PIN twice. On Save, onClick checks the code, that
 * both PINs are non-empty and that they match, and shows DialogError for the first failed check.
 * If all checks pass, it hashes the PIN with SHA2 and starts AnonymousSecuritySetterTask. That
 * task shows a progress dialog, stores the security flag and the hashed PIN through
 * SettingsManager off the main thread, and pops the back stack if no LeapException occurred.
 * onFullPin moves focus from the first PIN to the second and then to Save.
 */
package com.nordenia.shopfactor.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.commons.utils.SHA2;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.Utils;
import com.nordenia.stencil.lib.ui.widget.DialogError;
import com.nordenia.stencil.lib.ui.widget.PinView;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;

public class ConfirmationCodeFragment extends BaseFragment implements View.OnClickListener, PinView.OnFullPinListener {

	@Inject
	private AuthenticatorService authenticatorModule;

	@Inject
	private SettingsManager settingsManager;

	@Inject
	private MobileLibraryManager mobileLibraryManager;

	PopupEditText etConfirmationCode;

	PinView pvNewPin;

	PinView pvConfNewPin;

	Button btnSave;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shopfactor__fragment_settings_conf_code, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ActionBarCustomizationUtil.makeActionBar(getString(R.string.shopfactor_conf_code), getActivity());

		etConfirmationCode = (PopupEditText) view.findViewById(R.id.shopfactor__conf_code);

		pvNewPin = (PinView) view.findViewById(R.id.shopfactor_pin);

		pvConfNewPin = (PinView) view.findViewById(R.id.shopfactor_conf_pin);

		pvNewPin.setOnFullPinListener(this);

		pvConfNewPin.setOnFullPinListener(this);

		btnSave = (Button) view.findViewById(R.id.shopfactor__button_save);

		btnSave.setOnClickListener(this);

		// popup dialog

		DialogFragment dialog = MyAlertDialogFragment.newInstance(this, 0, null,
				getString(R.string.shopfactor_conf_code_message), getString(android.R.string.ok), null);

		// The instruction dialog appears each time the view is created.
		showDialogOnTop(dialog);

	}

	@Override
	public void onClick(View v) {

		String errorMessage = "";

		boolean showError = false;

		// If the key is absent, bConfCode is null and no typed code can equal it.
		String bConfCode = getArguments().getString("ConfirmationCode", null);

		String confCode = etConfirmationCode.getText().toString().trim();
		String newPin = pvNewPin.getPin().trim();
		String confNewPin = pvConfNewPin.getPin().trim();

		// Only the first failing check is reported: a wrong code with mismatched PINs gives the
		// code message.
		if (confCode.length() == 0 || !confCode.equals(bConfCode)) {
			errorMessage = "Please, enter a valid Confirmation Code.";
			showError = true;
		} else if (newPin.length() == 0 || confNewPin.length() == 0) {
			errorMessage = "Please, enter a valid PIN.";
			showError = true;
		} else if (!newPin.equals(confNewPin)) {
			errorMessage = "PIN and confirm Pin values does not match.";
			showError = true;
		}

		if (showError) {
			DialogError.newInstance(getContext(), errorMessage);

		} else {

			try {
				// The PIN is replaced by its SHA2 hash before it leaves this method; a hashing
				// exception is printed and no task starts.
				newPin = SHA2.createHash(newPin);
				// Index 0 is the security flag and index 1 the hashed PIN, which doInBackground
				// reads in that order.
				new AnonymousSecuritySetterTask().execute("YES", newPin);

			} catch (Exception e1) {

				e1.printStackTrace();
			}
		}

	}

	@Override
	public void onFullPin(View v, String pin) {

		// Identity comparison tells which PinView filled up: the first passes focus to the confirm
		// field, and the confirm field passes focus to Save and hides the keyboard.
		if (v == pvNewPin) {

			pvConfNewPin.requestFocus();

		} else if (v == pvConfNewPin) {
			btnSave.requestFocus();
			Utils.hideKeyboard(v);
		}

	}

	private class AnonymousSecuritySetterTask extends AsyncTask<String, Void, Void> {

		private Exception exception;

		private DialogFragment progress;

		protected void onPreExecute() {

			// Cleared before the run, so onPostExecute sees only this run's failure.
			exception = null;
			progress = MyProgressDialogFragment.newInstance("");

			showDialogOnTop(progress);
		}

		protected Void doInBackground(String... params) {

			try {
				// Runs on a background thread; if setAnonymousSecurity throws, setAnonymousPin is
				// skipped and the LeapException is kept for onPostExecute.
				settingsManager.setAnonymousSecurity(params[0]);
				settingsManager.setAnonymousPin(params[1]);
			} catch (LeapException ex) {
				exception = ex;
			}

			return null;
		}

		protected void onPostExecute(Void param) {

			// The progress dialog is dismissed on success and on failure, but only success leaves
			// the screen by popping the back stack.
			dismissDialogOnTop(progress);

			if (exception == null) {

				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		}
	}

}
