/*
 * Signs in anonymously on a background thread. The progress dialog is shown through the listener;
 * call() reuses the stored guid or registers a new anonymous account and saves its guid, then logs
 * in with it. On success the activity is replaced by a one-time wizard or the main screen; on
 * failure an alert shows the exception text. The task cancels itself when its activity is
 * destroyed.
 */
package com.nordenia.stencil.lib.ui.authenticator;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.google.inject.Inject;
import com.nordenia.dsa.ui.auth.LoginActivity;
import com.nordenia.leaplibrary.jsonrpc.api.IsoDate;
import com.nordenia.shopfactor.ui.WizardActivity;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.menu.FactoryMenu;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.activity.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.util.RoboAsyncTask;

public class AnonymousSignupOrLoginTask extends RoboAsyncTask<String> {

	private static final int ALERT_SIMPLE = 1;

	/**
	 * Held weakly so the running task does not keep the activity alive; every callback
	 * dereferences it with get().
	 */
	private final WeakReference<BaseFragmentActivity> contextRef;
	private final String name;

	private final DialogListener mDialogInterface;
	/**
	 * Created in onPreExecute and dismissed in both onSuccess and onException, so all three
	 * callbacks work on the same dialog instance.
	 */
	private DialogFragment progress;

	private final String lastName;

    @Inject
	private AuthenticatorService authenticatorModule;

	@Inject
	private FactoryMenu factoryMenu;

	public AnonymousSignupOrLoginTask(BaseFragmentActivity context,
			DialogListener listener, String name, String lastName) {
		super(context);
		contextRef = new WeakReference<BaseFragmentActivity>(context);
		this.mDialogInterface = listener;
		this.name = name;
		this.lastName = lastName;
	}

	@Override
	protected void onPreExecute() {
		progress = MyProgressDialogFragment.newInstance(contextRef.get()
				.getString(R.string.stencil__authenticator_progress_login));
		mDialogInterface.onDialogShow(progress);
	}

	@Override
	public String call() throws Exception {

		UserDataUtil dataUtil = new UserDataUtil(contextRef.get()
				.getApplicationContext());

		String guid = dataUtil.getGuid();
		// An empty string counts as missing, just like null, so either case triggers a fresh
		// anonymous signup.
		if (guid == null || guid.equals("")) {

			JSONObject jsonClearance = new JSONObject();
			jsonClearance.put("Action", "Assign");
			jsonClearance.put("Realm", "Public");
			jsonClearance.put("Ring", "0");
			jsonClearance.put("ExpiresAt",
					IsoDate.dateToString(new Date(901577600000L), 3));

			JSONArray jsonClearances = new JSONArray();
			jsonClearances.put(jsonClearance);

			guid = authenticatorModule.anonymousSignup(contextRef.get()
					.getResources().getString(R.string.app_anonymous_def_pin),
					contextRef.get().getResources()
							.getString(R.string.ACTIVATION_CODE_ANONYMOUS),
					jsonClearances);

			// Saved before the login step, so a later run reuses this guid even if the login below
			// throws.
			dataUtil.saveGuid(guid);
		}

		authenticatorModule.anonymousLoginAndNotify(guid, contextRef.get()
				.getResources().getString(R.string.app_anonymous_def_pin), true);

		return guid;
	}

	@Override
	protected void onSuccess(String guid) {
		mDialogInterface.onDialogDismis(progress);
		Intent mainIntent;
		// The wizard appears at most once: only when the boolean resource enables it and the
		// private "firstTime" preference still holds show_wizard (default true), which is then set
		// to false with a synchronous commit().
		if(contextRef.get().getResources().getBoolean(R.bool.hasFirstTimeWizard) &&
                contextRef.get().getSharedPreferences("firstTime" , Context.MODE_PRIVATE).getBoolean("show_wizard", true)){
            contextRef.get().getSharedPreferences("firstTime" , Context.MODE_PRIVATE).edit().putBoolean("show_wizard", false).commit();
            mainIntent = new Intent( contextRef.get(), WizardActivity.class );
        }else
		{
            // An activity resolved from the metadata key is preferred; a null result falls back to
            // MainActivity.
            mainIntent = BaseFragmentActivity.loadActivityFromMetadata(contextRef.get(), "com.nordenia.stencil.MainActivityClass");
            if(mainIntent == null)
                mainIntent = new Intent(contextRef.get(), MainActivity.class);
        }

		// Either target gets the anonymous-login flag and the factory menu's initial item under
		// "option"; finish() then removes the current activity.
		mainIntent.putExtra(LoginActivity.ANONYMOUS_LOGIN_PARAM, true).putExtra("option", factoryMenu.getInitialItem());
		contextRef.get().startActivity(mainIntent);
		contextRef.get().finish();
	}

	@Override
	protected void onException(Exception e) {
		mDialogInterface.onDialogDismis(progress);
		final DialogFragment dialog = MyAlertDialogFragment.newInstance(
				ALERT_SIMPLE, contextRef.get().getString(R.string.stencil__dialog_Error), e.toString(),
				contextRef.get().getString(android.R.string.ok), null);
		mDialogInterface.onDialogShow(dialog);
	}

	/**
	 * Called by RoboGuice when the owning activity is destroyed; cancel(true) requests
	 * interruption of the background call.
	 */
	protected void onActivityDestroy(@Observes OnDestroyEvent ignored) {
		this.cancel(true);
	}

	public interface DialogListener {
		public void onDialogDismis(DialogFragment dialog);

		public void onDialogShow(DialogFragment dialog);
	}
}
