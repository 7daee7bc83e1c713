/*
 * Settings screen for the anonymous user. It holds buttons that open the update-account and
 * payment-method fragments, a help button, and a security switch. Turning the switch on sends a
 * "ConfirmationCode" request with the subscriber id and the stored mobile number. onResponse
 * either unchecks the switch again or opens ConfirmationCodeFragment with the returned code.
 * Turning the switch off opens PinDialogFragment with this fragment as both listeners; a RESULT_OK
 * then writes "NO" as the profile's security setting in a background task. The fromFail flag ties
 * the failure paths to the unchecking branch.
 */
package com.nordenia.shopfactor.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.device.DeviceConnection;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.shopfactor.data.AnonymousUserInfo;
import com.nordenia.shopfactor.ui.WSHMainActivity;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.authenticator.HelpActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.widget.DialogError;

import org.json.JSONObject;

/**
 * Implements both PIN dialog listener interfaces so that one fragment can receive the dialog's
 * confirmation result and forgot-PIN outcome.
 */
public class SettingsFragment extends BaseFragment implements TaskListener,
        PinDialogFragment.ForgotPinDialogListener,
        PinDialogFragment.PinDialogListener {

    @Inject
    private SettingsManager sm;
    @Inject
    private AuthenticatorService authenticatorModule;
    @Inject
    private MobileLibraryManager mobileLibraryManager;

    /**
     * Kept as a field because onResponse must uncheck it after a server error.
     */
    private Switch shopfactorSwitchActiveSecurity;

    /**
     * Dialog id passed to MyAlertDialogFragment for the no-network alert.
     */
    private static final int ALERT_SIMPLE = 0;
    /**
     * True while a rejected request (server error or empty mobile) unchecks the switch, so that
     * the resulting unchecking does not open the PIN dialog. That unchecking, or onViewCreated,
     * resets it.
     */
    boolean fromFail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shopfactor__fragment_settings, null);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ActionBarCustomizationUtil.makeActionBar(getString(R.string.stencil__item_setting), getActivity());

        Button shopfactorButtonUpdateAccount = (Button) v.findViewById(R.id.shopfactor__button_update_account);
        shopfactorButtonUpdateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseFragment updateAccountFragment = new UpdateAccountFragment();
                Bundle bundle = new Bundle();
                updateAccountFragment.setArguments(bundle);
                ((WSHMainActivity) getActivity()).addFragment(updateAccountFragment);
            }

        });

        Button shopfactorButtonPaymentMethod = (Button) v.findViewById(R.id.shopfactor__button_payment_method);
        shopfactorButtonPaymentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseFragment paymentMethodsFragment = new PaymentMethodsFragment();
                Bundle bundle = new Bundle();
                paymentMethodsFragment.setArguments(bundle);
                ((WSHMainActivity) getActivity()).addFragment(paymentMethodsFragment);
            }

        });

        shopfactorSwitchActiveSecurity = (Switch) v.findViewById(R.id.shopfactor__switch_active_security);
        TextView shopfactorTextViewActivatePin = (TextView) v.findViewById(R.id.shopfactor__textview_activate_pin);

        // The initial state is set before the change listener is attached further down, so
        // restoring it here neither sends a request nor opens the PIN dialog.
        if (sm.isSecurityOn()) {
            shopfactorSwitchActiveSecurity.setChecked(true);
        } else {
            shopfactorSwitchActiveSecurity.setChecked(false);
        }

        // getAnonymousUserInfo returns null for both a missing and an empty value. In either case
        // the switch, the payment button and the PIN label are hidden, and the update button keeps
        // its layout text.
        String aUserInfo = sm.getAnonymousUserInfo();
        if (aUserInfo == null) {
            shopfactorSwitchActiveSecurity.setVisibility(View.GONE);
            shopfactorButtonPaymentMethod.setVisibility(View.GONE);
            shopfactorTextViewActivatePin.setVisibility(View.GONE);
        } else {
            shopfactorSwitchActiveSecurity.setVisibility(View.VISIBLE);
            shopfactorButtonPaymentMethod.setVisibility(View.VISIBLE);
            shopfactorTextViewActivatePin.setVisibility(View.VISIBLE);

            shopfactorButtonUpdateAccount.setText(R.string.shopfactor__settings_update_account);
        }

        // Checking starts the confirmation-code request. Unchecking asks for the PIN, unless the
        // unchecking came from a failure path.
        shopfactorSwitchActiveSecurity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    try {
                        Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
                        String subscId = profile.subscriberId;
                        String aUserInfo = sm.getAnonymousUserInfo();
                        if (aUserInfo != null) {
                            // The stored info is JSON parsed into AnonymousUserInfo, and the
                            // mobile number is escaped with JSONObject.quote. For subscriber 42
                            // and mobile 600123456 the body is {"SubscriberId": "42","Mobile":
                            // "600123456"}.
                            AnonymousUserInfo info = gson.fromJson(aUserInfo, AnonymousUserInfo.class);
                            String mobile = info.Mobile;
                            if (!mobile.isEmpty()) {
                                String jsonUserInfo = "{\"SubscriberId\": \"" + subscId + "\"," +
                                        "\"Mobile\": " + JSONObject.quote(mobile) + "}";
                                MessengerTask.execute(getActivity(), SettingsFragment.this, jsonUserInfo, "ConfirmationCode");
                            } else {
                                // CompoundButton.setChecked calls the change listener
                                // synchronously. fromFail therefore has to be true before the next
                                // line, so that the nested call skips the PIN dialog and clears
                                // the flag.
                                fromFail = true;
                                shopfactorSwitchActiveSecurity.setChecked(false);
                                String errorMessage = "Please, provide a valid mobile phone.";
                                DialogError.newInstance(getContext(), errorMessage);
                            }
                        }
                    } catch (LeapException e) {
                        e.printStackTrace();
                    }
                } else {

                    if (!fromFail) {
                        FragmentManager fm = getFragmentManager();
                        PinDialogFragment signDialogFragment = PinDialogFragment.newInstance();
                        signDialogFragment.setListenerPIN(SettingsFragment.this);
                        signDialogFragment.setListenerForgotPIN(SettingsFragment.this);
                        // The dialog calls onConfirmationCode on this fragment when it is
                        // dismissed, whatever the outcome.
                        signDialogFragment.show(fm, "fragment_pin");
                    }
                    fromFail = false;
                }
            }
        });

        Button buttonHelp = (Button) v.findViewById(R.id.stencil__myaccount_help_button);
        buttonHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // HelpActivity opens only when the network is reachable; otherwise a simple alert
                // with an OK button is shown on top.
                if (DeviceConnection.networkReachable()) {
                    Intent intent = new Intent(getActivity(), HelpActivity.class);
                    startActivity(intent);
                } else {
                    DialogFragment dialog = MyAlertDialogFragment.newInstance(ALERT_SIMPLE, getString(R.string.stencil__dialog_Error),
                            getString(R.string.stencil__no_internet_connection), getString(android.R.string.ok), null);

                    showDialogOnTop(dialog);
                }

            }
        });

        fromFail = false;
    }

    /**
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
     * Reply to the "ConfirmationCode" request; both "ConfirmationCode" and Error.ErrorCode must be
     * present. A non-empty ErrorCode reverts the switch, while an empty one opens
     * ConfirmationCodeFragment with the code under the key "ConfirmationCode". A parse failure or
     * a missing key only prints the trace, leaving the switch checked.
     */
    @Override
    public void onResponse(String resource, String msg) {

        try {
            JSONObject jsonObj = new JSONObject(msg);
            String confirmationCode = jsonObj.getString("ConfirmationCode");
            JSONObject jsonError = jsonObj.getJSONObject("Error");
            String errorCode = jsonError.getString("ErrorCode");
            if (errorCode.length() > 0) {
                // Set before the setChecked(false) below, so that the resulting unchecking does
                // not open the PIN dialog.
                fromFail = true;
                String errorMessage = jsonError.getString("Message");
                DialogError.newInstance(getContext(), errorMessage);
                shopfactorSwitchActiveSecurity.setChecked(false);
            } else {
                BaseFragment fragmentConfirmationCode = new ConfirmationCodeFragment();
                Bundle bundleConfirmationFragment = new Bundle();
                bundleConfirmationFragment.putString("ConfirmationCode", confirmationCode);
                fragmentConfirmationCode.setArguments(bundleConfirmationFragment);
                ((WSHMainActivity) getActivity()).addFragment(fragmentConfirmationCode);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(String resource, Exception e) {
    }

    /**
     * Fin TaskListener methods
     *
     */

    @Override
    public void onForgotPinSuccessful() {

    }

    @Override
    public void onForgotPinError(String error) {

    }

    @Override
    public void onConfirmationCode(String result) {

        // Only RESULT_OK acts, so a wrong or abandoned PIN leaves the stored security setting as
        // it was.
        if (result.equals(PinDialogFragment.RESULT_OK))
            new AnonymousSecuritySetterTask().execute("NO");

    }

    /**
     * Writes the value given to execute (params[0]) as the profile's security setting in the
     * background. A progress dialog stays on top from onPreExecute to onPostExecute, and a
     * LeapException is captured rather than thrown.
     */
    private class AnonymousSecuritySetterTask extends AsyncTask<String, Void, Void> {

        private Exception exception;
        private DialogFragment progress;


        @Override
        protected void onPreExecute() {
            exception = null;
            progress = MyProgressDialogFragment.newInstance("");
            showDialogOnTop(progress);
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                sm.setAnonymousSecurity(params[0]);
            } catch (LeapException ex) {
                exception = ex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

            // The progress dialog is dismissed whether or not the write failed.
            dismissDialogOnTop(progress);

            if (exception == null) {

            }
        }
    }


}
