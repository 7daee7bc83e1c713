/*
 * Locks the app behind a PIN for the user of the local profile. When the PIN is full, a login runs
 * on a background AsyncTask. Success finishes this activity and uncovers the screen below, while
 * failure clears the PIN and shows the error's description. lockApp is overridden to do nothing
 * while this screen is up.
 */
package com.nordenia.stencil.lib.ui.authenticator;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.widget.PinView;

/**
 * Covers the app after a session time-out ("SessionExpired"): the user of the session types the
 * PIN again and gets back to where they were. Back leaves the app rather than the lock.
 */
public class UnlockActivity extends BaseFragmentActivity implements PinView.OnFullPinListener {

    @Inject
    private AuthenticatorService authenticatorService;

    private PinView pinView;
    /**
     * Name of the session's user, or an empty string when the profile lookup fails or returns
     * null; used both in the message and for the login.
     */
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stencil__activity_unlock);
        pinView = (PinView) findViewById(R.id.stencil__unlock_pin);
        pinView.setOnFullPinListener(this);
        // A failed lookup is treated like a missing profile, so the screen still opens.
        try {
            username = authenticatorService.localProfile();
        } catch (LeapException e) {
            username = null;
        }
        if (username == null) {
            username = "";
        }
        TextView message = (TextView) findViewById(R.id.stencil__unlock_message);
        // The SessionExpired extra chooses between two texts, both formatted with the user name; a
        // missing extra counts as false.
        message.setText(getIntent().getBooleanExtra("SessionExpired", false)
                ? getString(R.string.stencil__unlock_session_expired, username)
                : getString(R.string.stencil__unlock_message, username));
    }

    @Override
    public void onFullPin(View v, String pin) {
        // Starts as soon as the PIN is full, with no button; each full PIN starts a new task.
        new UnlockTask().execute(pin);
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) sends the whole task to the background, so the lock is still on top
        // when the app comes back.
        moveTaskToBack(true);
    }

    @Override
    public void lockApp() {
        // Already locked.
    }

    private class UnlockTask extends AsyncTask<String, Void, LeapException> {
        private DialogFragment progress;

        @Override
        protected void onPreExecute() {
            progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__authenticator_progress_login));
            showDialogOnTop(progress);
        }

        @Override
        protected LeapException doInBackground(String... pin) {
            try {
                // Logs in again as the same user with the typed PIN; any LeapException is returned
                // to the main thread.
                authenticatorService.login(username, pin[0]);
                return null;
            } catch (LeapException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(LeapException error) {
            dismissDialogOnTop(progress);
            if (error == null) {
                // Finishing removes the lock and reveals the screen that was under it.
                finish();
            } else {
                pinView.clearPin();
                showDialogOnTop(MyAlertDialogFragment.newInstance(0, getString(R.string.stencil__dialog_Error),
                        error.description, getString(android.R.string.ok), null));
            }
        }
    }
}
