/*
 * Runs the first sign-up step. It validates five personal fields, then checks on a background task
 * whether the email is already in use as a username; if it is free, the fields are passed as
 * extras to SignupActivity. If the email is taken, a dialog offers to go back or send a new PIN;
 * sending runs password recovery, and confirming its result opens login. Fields are refilled from
 * extras when the PIN step sends the user back, and Back from here opens login.
 */
package com.nordenia.dsa.ui.auth;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;
import com.nordenia.stencil.lib.ui.widget.validator.EmailValidator;
import com.nordenia.stencil.lib.ui.widget.validator.EmptyValidator;
import com.nordenia.stencil.lib.ui.widget.validator.NameValidator;

public class SignupPersonalActivity extends BaseFragmentActivity implements View.OnClickListener,MyAlertDialogFragment.MyAlertDialogFragmentListener{

    /**
     * Dialog ids that route the button callbacks: ALERT_RESET for the email-in-use dialog,
     * ALERT_RESET_DONE for the recovery confirmation.
     */
    private static final int ALERT_RESET = 1;
    private static final int ALERT_RESET_DONE = 2;
    private Button signupPersonalNextBtn;
    private PopupEditText firstNameEdit;
    private PopupEditText surNameEdit;
    private PopupEditText companyEdit;
    private PopupEditText emailEdit;
    private PopupEditText phoneEdit;

    @Inject private MobileLibraryManager mobileLibraryManager;
    @Inject private AuthenticatorService authenticatorModule;

    /**
     * Set only from the "securityCode" extra and otherwise null; it is forwarded unchanged in
     * doSignup.
     */
    private String securityCode;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed before the layout is inflated: landscape on tablets, portrait on
        // phones.
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.stencil__activity_authenticator_signup_personal);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("securityCode")) {
            securityCode = intent.getStringExtra("securityCode");
        }

        firstNameEdit = (PopupEditText) findViewById(R.id.stencil__signup_personal_firstname);
        surNameEdit = (PopupEditText) findViewById(R.id.stencil__signup_personal_lastname);
        emailEdit = (PopupEditText) findViewById(R.id.stencil__signup_personal_email);
        phoneEdit = (PopupEditText) findViewById(R.id.stencil__signup_personal_phone);
        companyEdit = (PopupEditText) findViewById(R.id.stencil__signup_personal_company);

        signupPersonalNextBtn = (Button) findViewById(R.id.stencil__signup_personal_next);
        signupPersonalNextBtn.setOnClickListener(this);

        Resources res = getResources();
        // Each field gets its own validator and messages; check() asks them in a fixed order.
        firstNameEdit.setValidator(new NameValidator(res, R.string.stencil__authenticator_firstname_required, R.string.stencil__authenticator_firstname_invalid));
        surNameEdit.setValidator(new NameValidator(res, R.string.stencil__authenticator_lastname_required, R.string.stencil__authenticator_lastname_invalid));
        emailEdit.setValidator(new EmailValidator(res, R.string.stencil__authenticator_email_required,
                R.string.stencil__authenticator_email_invalid));
        companyEdit.setValidator(new EmptyValidator(res, R.string.stencil__authenticator_company_required));
        phoneEdit.setValidator(new EmptyValidator(res, R.string.stencil__authenticator_phone_required));

        // Extras are present when SignupActivity.doCancel returns here; the keys match those
        // written in doSignup.
        Bundle extras =  getIntent().getExtras();

        if(extras != null){
            String firstName = extras.getString("FIRST_NAME");
            String lastName = extras.getString("LAST_NAME");
            String email = extras.getString("EMAIL");
            String phone = extras.getString("PHONE");
            String company = extras.getString("COMPANY");

            firstNameEdit.setText(firstName);
            surNameEdit.setText(lastName);
            emailEdit.setText(email);
            phoneEdit.setText(phone);
            companyEdit.setText(company);
        }
        
        Button backBtn = (Button) findViewById(R.id.stencil__back_button);
        // The back button is optional in the layout, so it is wired only when present.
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
	        // Failure to read this package's version name is only logged; the label keeps its
	        // layout text.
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
        // System Back leaves sign-up for the login screen, like the on-screen back button.
        doCancel();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with trackActivityStop in onStop so the library sees each visible period.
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
        // check returns true when a field fails, so the username lookup runs only for a fully
        // valid form, using the trimmed email.
        if(view.equals(signupPersonalNextBtn)){
            boolean errors = check(true);
            if (!errors) {
                new ValidateUsernameTask().execute(emailEdit.getText().toString().trim());
            }
        }
    }

    /**
     * Packs the field text under the keys SignupActivity reads and finishes this screen; returning
     * rebuilds it from those extras. The text is stored as typed, without trimming.
     */
    public void doSignup() {
        Bundle outState = new Bundle();
        outState.putString("FIRST_NAME", firstNameEdit.getText().toString());
        outState.putString("LAST_NAME", surNameEdit.getText().toString());
        outState.putString("EMAIL", emailEdit.getText().toString());
        outState.putString("COMPANY", companyEdit.getText().toString());
        outState.putString("PHONE", phoneEdit.getText().toString());
        outState.putString("securityCode", securityCode);

        Intent intent = new Intent(this, SignupActivity.class);
        intent.putExtras(outState);
        startActivity(intent);
        finish();
    }

    public void doCancel() {
        // Going back to login drops whatever was typed.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    private void showError(String error) {
        DialogFragment dialog = MyAlertDialogFragment.newInstance(0, getString(R.string.stencil__dialog_Error),
                error, getString(android.R.string.ok), null);

        showDialogOnTop(dialog);
    }

    /**
     * Returns true when any field is invalid. Validation stops at the first failure, which gets
     * focus, and the remaining fields are then validated too so each shows its own state. Example:
     * with a bad email the loop ends at i = 3, views[2] (email) is focused, then phone and company
     * are validated.
     */
    private boolean check(boolean takeFocus) {
        // Starts as true and is cleared only when every field passes.
        boolean hasErrors = true;

        PopupEditText[] views = { firstNameEdit, surNameEdit, emailEdit, phoneEdit , companyEdit};

        boolean valid = true;
        int i = 0;
        while (i < views.length && valid) {
            valid = views[i].validate();
            i++;
        }

        if (!valid) {
            if (takeFocus) {
                // i has already moved one past the failing field, so the failing view is at i - 1.
                views[i - 1].requestFocus();
            }
            for (; i < views.length; i++) {
                views[i].validate();
            }
        }
        else
        {
            hasErrors=false;
        }

        return hasErrors;
    }

    /**
     * Checks on a worker thread whether the email is already registered; the outcome is kept in
     * fields for onPostExecute.
     */
    private class ValidateUsernameTask extends AsyncTask<String, Void, Void> {
        private String username;
        private String message;

        private boolean inUse;

        private DialogFragment progress;
        private boolean errors;

        @Override
        protected void onPreExecute() {
            progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__authenticator_check_signup));
            showDialogOnTop(progress);
        }

        @Override
        protected Void doInBackground(String... params) {
            this.username = params[0];
            try {
                // A library failure sets the errors flag and keeps its description, so inUse stays
                // false and is not acted on.
                inUse = authenticatorModule.usernameInUse(username);
            } catch (LeapException e) {
                errors = true;
                message = e.description;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissDialogOnTop(progress);
            if (!errors) {
                // A taken email shows "go back" as the positive button and "send new PIN" as the
                // negative one, so the reset is started from onNegativeClick.
                if (inUse) {
                    DialogFragment dialog = MyAlertDialogFragment.newInstance(ALERT_RESET, getString(R.string.stencil__dialog_Error),
                            getString(R.string.stencil__authenticator_check_signup_failed), getString(R.string.go_back),
                            getString(com.nordenia.stencil.lib.R.string.send_new_pin));
                    showDialogOnTop(dialog);
                } else {
                    // A free email moves on to the PIN step.
                    doSignup();
                }
            } else {

                DialogFragment dialog = MyAlertDialogFragment.newInstance(0, getString(R.string.stencil__dialog_Error),
                        message, getString(android.R.string.ok), null);

                showDialogOnTop(dialog);
            }
        }

    }

    @Override
    public void onPositiveClick(int id) {
        // Only the recovery confirmation leads to login; the positive button of the email-in-use
        // dialog has no action here.
        if (id == ALERT_RESET_DONE) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onNegativeClick(int id) {
        // The negative button of the email-in-use dialog sends a new PIN, using the email field
        // trimmed as it is at click time.
        if (id == ALERT_RESET) {
            new ResetPasswordTask().execute(emailEdit.getText().toString().trim());
        }
    }

    /**
     * Requests password recovery for the given email on a worker thread and reports the result in
     * a dialog.
     */
    private class ResetPasswordTask extends AsyncTask<String, Void, Void> {
        private DialogFragment progress;
        private LeapException exception;

        @Override
        protected void onPreExecute() {
            progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__authenticator_progress_forgotpin));
            showDialogOnTop(progress);
        }

        @Override
        protected Void doInBackground(String... params) {
            String email = params[0];
            try {
                authenticatorModule.recoverPassword(email);
            } catch (LeapException e) {
                exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            DialogFragment dialog;

            dismissDialogOnTop(progress);

            // The success dialog uses ALERT_RESET_DONE so its OK leads to login, while the error
            // dialog uses id 0 and keeps the user here.
            if (exception == null) {
                dialog = MyAlertDialogFragment.newInstance(ALERT_RESET_DONE, getString(R.string.stencil__authenticator_forgotpin),
                        getString(R.string.stencil__authenticator_forgotpin_request), getString(android.R.string.ok), null);
            } else {
                int code = exception.code;
                String message = exception.description;

                /*
				 * Library errors about a wrong or unknown email are shown
				 * as an invalid username.
				 */
                if (exception.domain.equals("LeapMobileLibrary")
                        && (code == 26 || code == 307)) {
                    // Other codes, or errors from another domain, keep the library's own
                    // description.
                    message = getResources().getString(R.string.stencil__authenticator_username_invalid);
                }

                dialog = MyAlertDialogFragment.newInstance(0, null,
                        message, getString(android.R.string.ok), null);
            }

            showDialogOnTop(dialog);
        }
    }
}
