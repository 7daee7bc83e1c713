/*
 * Runs the second sign-up step, where the user picks and confirms a PIN. The PIN is joined with
 * the personal fields carried in the launching Intent, the user must accept the terms screen, and
 * then the account is registered on a background task. After registration, phone and company are
 * written into the profile as extensions. Back returns to the personal-data step with the same
 * extras so its fields are refilled. On success a message screen opens; library error code 6
 * triggers password recovery and opens login; any other error shows the library's description.
 */
package com.nordenia.dsa.ui.auth;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.AccountNamedServiceImpl;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Extension;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.authenticator.MessageToUserActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.util.Utils;
import com.nordenia.stencil.lib.ui.widget.PinView;

public class SignupActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Dialog id for the rejected-email alert; it shares the value 1 with REQUEST_TERMS, but one is
     * a dialog id and the other a request code, so they never meet.
     */
    private static final int ALERT_SIMPLE = 1;
    private Button signupBtn;
    private PinView newPin;
    private PinView confirmPin;
    /**
     * Filled in onCreate from a string resource and sent as the activation code, the seventh
     * SignupTask parameter.
     */
    private String securityCode;
    @Inject private Application application;
    @Inject private AuthenticatorService autenthicatorModule ;
    @Inject private MobileLibraryManager mobileLibraryManager;

    /**
     * Request code matched in onActivityResult to recognise the terms screen's answer.
     */
    private static final int REQUEST_TERMS = 1;
    /** Set once the terms screen answers Accept; the sign-up is sent only then. */
    private boolean termsAccepted;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stencil__activity_authenticator_signup);
        
        // Tablets are locked to landscape and phones to portrait before any view is read.
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.securityCode = getString(R.string.ACTIVATION_CODE);
        
        signupBtn = (Button)findViewById(R.id.stencil__signup_finish);

        newPin = (PinView) findViewById(R.id.stencil__signup_pin);
        confirmPin = (PinView) findViewById(R.id.stencil__signup_confirmPin);
        // A full first PIN moves focus straight to the confirmation field.
        newPin.setOnFullPinListener(new PinView.OnFullPinListener() {
            @Override
            public void onFullPin(View v, String pin) {
                confirmPin.requestFocus();
            }
        });
        // A full confirmation PIN moves focus to the finish button and hides the keyboard so the
        // button can be reached.
        confirmPin.setOnFullPinListener(new PinView.OnFullPinListener() {
            @Override
            public void onFullPin(View v, String pin) {
                signupBtn.requestFocus();
                Utils.hideKeyboard(v);
            }
        });
        signupBtn.setOnClickListener(this);

        Button backBtn = (Button) findViewById(R.id.stencil__back_button);
        // The back button is optional in the layout, so it is wired only when found.
        if(backBtn!=null){
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCancel();
                }
            });
        }
        
        TextView tvVersion = (TextView) findViewById(R.id.textViewVersion);
        if(tvVersion!=null){
	        // Looks up this package's own version name; if the lookup fails it is only logged and
	        // the label keeps its layout text.
	        try{
	        	String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	        	tvVersion.setText(getString(R.string.stencil__myaccount_version, versionName));
			}catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        }
    }

    @Override
    public void onBackPressed() {
        // System Back behaves like the on-screen back button and reopens the personal step instead
        // of just closing this one.
        doCancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with trackActivityStop in onStop so the library sees each visible period of this
        // screen.
        mobileLibraryManager.trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mobileLibraryManager.trackActivityStop(this);
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        // This screen has no navigation drawer.
        return null;
    }

    @Override
    public void onClick(View view) {
        // Only the finish button is registered with this listener; the back button has its own.
        if (view.equals(signupBtn)) {
            doSignup();
        }
    }

    /**
     * Reads the personal data passed by SignupPersonalActivity, validates both PINs, shows the
     * terms until they are accepted, then starts SignupTask. Each failed check shows one dialog and
     * returns, so only the first problem is reported.
     */
    public void doSignup() {
        Intent intent = getIntent();
        String firstName = intent.getStringExtra("FIRST_NAME");
        String surName = intent.getStringExtra("LAST_NAME");
        String email = intent.getStringExtra("EMAIL");
        String company = intent.getStringExtra("COMPANY");
        String phone = intent.getStringExtra("PHONE");
        // Trimmed so surrounding spaces neither count toward the length nor break the equality
        // check.
        String nPin = newPin.getPin().trim();
        String cnPin = confirmPin.getPin().trim();

        // Checks run in order: an empty new PIN reports "required", a short one "invalid format",
        // and only then is the confirmation checked the same way, with the mismatch test last.
        if (nPin.length() == 0) {
            showError(getString(R.string.stencil__authenticator_pin_required));
            return;
        } else if (nPin.length() < PinView.PIN_LENGTH) {
            showError(getString(R.string.stencil__authenticator_invalidformat));
            return;
        } else if (cnPin.length() == 0) {
            showError(getString(R.string.stencil__authenticator_confirm_pin_required));
            return;
        } else if (cnPin.length() < PinView.PIN_LENGTH) {
            showError(getString(R.string.stencil__authenticator_confirm_pin_invalidformat));
            return;
        } else if (!nPin.equals(cnPin)) {
            showError(getString(R.string.stencil__authenticator_pin_not_match));
            return;
        }

		/*
         * If the application login type is firstPartOfEmail, we need to append
		 * the login email suffix to the email.
		 */
        if (application.getString(R.string.LOGIN_FIELD).equals("firstPartOfEmail")) {
            // An entry without "@" is completed with the configured suffix, so "jdoe" becomes
            // "jdoe" followed by the LOGIN_EMAILSUFIX text; an entry that already has "@" is
            // refused with a generic error.
            if (email.indexOf("@") == -1) {
                String loginEmailSufix = application.getString(R.string.LOGIN_EMAILSUFIX);
                email = email.concat(loginEmailSufix);
            } else {
                DialogFragment dialog = MyAlertDialogFragment.newInstance(ALERT_SIMPLE, getString(R.string.stencil__dialog_Error),
                        getString(R.string.stencil__authenticator_error), getString(android.R.string.ok), null);
                showDialogOnTop(dialog);
                return;
            }
        }

        // The first valid attempt opens the terms screen and stops here; onActivityResult sets the
        // flag and calls this method again, which repeats every check with the same input before
        // reaching the task. Once set, the flag stays true for this instance.
        if (!termsAccepted) {
            startActivityForResult(new Intent(this, SignupTermsActivity.class), REQUEST_TERMS);
            return;
        }
        // The argument order must match the indexes read in doInBackground: 0 first name, 1 last
        // name, 2 email, 3 PIN, 4 phone, 5 company, 6 activation code.
        new SignupTask().execute(firstName, surName, email, nPin, phone, company, securityCode);
    }

    /** Accept on the terms screen goes on with the sign-up; Back leaves the user on this step. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result leaves the flag false, so the next finish tap shows the terms again.
        if (requestCode == REQUEST_TERMS && resultCode == RESULT_OK) {
            termsAccepted = true;
            doSignup();
        }
    }

    /**
     * Sends every extra received back to the personal step so its onCreate can refill the fields,
     * then closes this screen so it is not kept behind.
     */
    public void doCancel() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Intent personalIntent = new Intent(this, SignupPersonalActivity.class);
        personalIntent.putExtras(bundle);
        startActivity(personalIntent);
        finish();
    }

    private void showError(String error) {
        // Id 0 marks a plain error dialog that needs no follow-up action.
        DialogFragment dialog = MyAlertDialogFragment.newInstance(0, getString(R.string.stencil__dialog_Error), error, getString(android.R.string.ok), null);

        showDialogOnTop(dialog);
    }

    /**
     * Runs the network calls off the UI thread; email, phone and company are kept in fields so
     * onPostExecute can reuse the email for recovery.
     */
    private class SignupTask extends AsyncTask<String, Void, Void> {
        private DialogFragment progress;
        /**
         * The failure is caught on the worker thread and stored, because dialogs may only be shown
         * from onPostExecute on the UI thread.
         */
        private LeapException exception;
        private String email;
        private String phone;
        private String company;

        @Override
        protected void onPreExecute() {
            progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__authenticator_progress_signup));
            showDialogOnTop(progress);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String firstname = params[0];
                String lastname =  params[1];
                email = params[2];
                String password = params[3];
                phone = params[4];
                company = params[5];
                String activationCode = params[6];

                // The PIN is sent as the password, and the email fills both the email argument and
                // the last argument.
                autenthicatorModule.signup(firstname, lastname, password, email, activationCode, email);
                // Reached only when signup did not throw; failures inside doWriteExtension are
                // only logged, so they do not change the outcome.
                doWriteExtension(phone,company);
            } catch (LeapException e) {
                exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissDialogOnTop(progress);
            String accountCode = getString(R.string.ACCOUNT_CODE);
            if (exception == null) {
                // Sets a flag in a private preferences file and commits it synchronously before
                // leaving the screen.
                application.getSharedPreferences("twitterLogin", Context.MODE_PRIVATE).edit().putBoolean("TO_LOGIN_TWITTER", true).commit();

                Intent intent = new Intent(SignupActivity.this, MessageToUserActivity.class);
                startActivity(intent);
                finish();
            } else {
                int code = exception.code;
                String message = exception.description;
                // For error code 6 the recovery call runs directly here on the UI thread with the
                // resource account code; if it throws, the failure is only logged and the user
                // stays on this screen with no dialog.
                if (code == 6) {
                    try {
                        AccountNamedServiceImpl accountService = (AccountNamedServiceImpl) mobileLibraryManager.getAccountNamedService();
                        accountService.recoverPassword(email, accountCode);

                        Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (LeapException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other error shows the library's own description in an untitled dialog.
                    DialogFragment dialog = MyAlertDialogFragment.newInstance(0, null, message, getString(android.R.string.ok), null);

                    showDialogOnTop(dialog);
                }
            }
        }
    }
    /**
     * Runs on the SignupTask worker thread: reads the current profile, adds phone and company as
     * string extensions, and saves it. The casts require the library to return its Extension and
     * ProfileServiceImpl types.
     */
    private void doWriteExtension(String phone, String company) {
        try
        {
            Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
            ExtensionVO extensionPhone = autenthicatorModule.createExtension("phone", "string", phone);
            profile.writeExtension((Extension) extensionPhone);
            ExtensionVO extensionCompany = autenthicatorModule.createExtension("company", "string", company);
            profile.writeExtension((Extension) extensionCompany);
            ProfileServiceImpl profileService = (ProfileServiceImpl) mobileLibraryManager.getProfileService();
            profileService.updateProfile(profile);
        }
        catch (LeapException e)
        {
            e.printStackTrace();
        }
    }
}
