/*
 * Takes a new PIN from two PinViews, checks it locally, and sends it to
 * AuthenticatorService.changePassword on an AsyncTask. Filling the first PinView moves focus to
 * the second, and filling that moves focus to the change button, so sending the PIN needs a tap. A
 * failed check or a server error shows an alert and clears both fields. Success opens
 * CheckVersionActivity and finishes this screen, so back does not return to it.
 */
package com.nordenia.stencil.lib.ui.authenticator;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.widget.PinView;

/**
 * Shown after a login with a temporary PIN: the user types a new PIN twice; once the server has
 * taken it, the app goes on to the version check.
 */
public class ChangePinActivity extends BaseFragmentActivity implements PinView.OnFullPinListener {

    @Inject
    private AuthenticatorService authenticatorService;

    private PinView pinView;
    private PinView confirmPinView;
    private Button changeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stencil__activity_change_pin);
        pinView = (PinView) findViewById(R.id.stencil__changepin_pin);
        confirmPinView = (PinView) findViewById(R.id.stencil__changepin_confirm);
        changeButton = (Button) findViewById(R.id.stencil__changepin_button);
        pinView.setOnFullPinListener(this);
        confirmPinView.setOnFullPinListener(this);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangePin();
            }
        });
    }

    @Override
    public void onFullPin(View v, String pin) {
        // Both PinViews share this listener; the view argument tells them apart.
        if (v == pinView) {
            confirmPinView.requestFocus();
        } else {
            changeButton.requestFocus();
        }
    }

    private void doChangePin() {
        // trim drops leading and trailing spaces, so such spaces do not count toward PIN_LENGTH.
        String pin = pinView.getPin().trim();
        String confirm = confirmPinView.getPin().trim();
        // Only a lower bound is checked. A PIN one character short fails here, while a full PIN
        // that differs from its confirmation fails at the next check.
        if (pin.length() < PinView.PIN_LENGTH) {
            showError(getString(R.string.stencil__changepin_invalid));
        } else if (!pin.equals(confirm)) {
            showError(getString(R.string.stencil__changepin_not_match));
        } else {
            // Both values are sent, the new PIN first and the confirmation second, as
            // doInBackground reads them.
            new ChangePinTask().execute(pin, confirm);
        }
    }

    /**
     * Every error path clears both fields and puts focus on the first, so the user starts again.
     */
    private void showError(String message) {
        showDialogOnTop(MyAlertDialogFragment.newInstance(0, getString(R.string.stencil__dialog_Error), message,
                getString(android.R.string.ok), null));
        pinView.clearPin();
        confirmPinView.clearPin();
        pinView.requestFocus();
    }

    /**
     * Runs the server call off the main thread and returns the LeapException rather than throwing
     * it, so onPostExecute can choose between success and error on the main thread.
     */
    private class ChangePinTask extends AsyncTask<String, Void, LeapException> {
        private DialogFragment progress;

        @Override
        protected void onPreExecute() {
            progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__changepin_progress));
            showDialogOnTop(progress);
        }

        @Override
        protected LeapException doInBackground(String... pins) {
            try {
                authenticatorService.changePassword(pins[0], pins[1]);
                return null;
            } catch (LeapException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(LeapException error) {
            // Dismissed before either branch so the progress dialog never stays over the error
            // alert or the next screen.
            dismissDialogOnTop(progress);
            if (error == null) {
                startActivity(new Intent(ChangePinActivity.this, CheckVersionActivity.class));
                finish();
            } else {
                // Server errors get the same reset as local ones, showing the exception's
                // description.
                showError(error.description);
            }
        }
    }
}
