/*
 * Hosts the profiling web page in a WebView and relays what the page sends to the profiling
 * service. Its arguments select one of three modes: an order cart, an enrollment, or the signed-in
 * profile. Each mode reads and saves ProfilingDetail in its own store: the cart's extra data, the
 * enrollment JSON, or the profile's profilingDetails extension. The page calls back through the
 * "Android" JavaScript bridge into notify, which sends a PPCustomizeProfile message on a
 * background executor. onResponse hands the reply to proccessCustomProfile, which updates the
 * details, persists them and loads the next page.
 */
package com.nordenia.stencil.profiling.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Extension;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.networkbuilder.core.cashcarry.entity.EnrollPojo;
import com.nordenia.networkbuilder.core.enroll.EnrollmentNavegationManager;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.partyplanning.core.checkout.CartUtils;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.profiling.core.entity.ProfilingDetail;
import com.nordenia.stencil.profiling.core.entity.responses.CustomProfileResponse;
import com.nordenia.stencil.profiling.core.interfaces.ProfilingInfoInterface;
import com.nordenia.stencil.profiling.core.interfaces.WebAppInterface;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Show profiling WebView and connect with the profiling web service
 * 
 */
public class ProfilingFragment extends BaseFragment implements
		WebAppInterface.WebNotification, TaskListener {

	private static final String ARG_FROM_ORDER = "isFromOrder";

	private static final String ARG_FROM_ENROLL = "isFromEnroll";

	private static final String ARG_CART_ID = "cartId";

	private static final String ARG_VIEW_MODE = "viewMode";

	/**
	 * Also the URL parameter name: the page is opened with "email=<address>".
	 */
	private static final String ARG_EMAIL = "email";

	@Inject
	private AuthenticatorService authenticatorModule;

	private boolean isViewMode;

	@Inject
	private MobileLibraryManager mobileLibraryManager;

	@Inject
	private ProfilingInfoInterface profilingInfoInterface;

	private WebView mWebView;

	private ProfilingDetail profilingDetails;

	private boolean isFromOrder;

	private boolean isFromEnroll;

	private String cartId;

	/**
	 * Created only in order mode; saveCartProfilingDetails relies on it.
	 */
	private CartUtils mCartUtils;

	private String userEmail;

	/**
	 * enm and data are set only by getProfilingDetailsFromEnroll, so saveEnrollProfilingDetails
	 * works only in enroll mode.
	 */
	private EnrollmentNavegationManager enm;

	private EnrollPojo data;

	/**
	 * @return a new instance of ProfilingFragment with extra Arguments
	 * 
	 */
	public static ProfilingFragment newInstance(boolean isViewMode,
			boolean isFromOrder, boolean isFromEnroll, String cartId) {

		Bundle args = new Bundle();
		args.putBoolean(ARG_VIEW_MODE, isViewMode);
		args.putBoolean(ARG_FROM_ORDER, isFromOrder);
		args.putBoolean(ARG_FROM_ENROLL, isFromEnroll);
		args.putString(ARG_CART_ID, cartId);
		ProfilingFragment fragment = new ProfilingFragment();
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.stencil__fragment_profiling,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		isViewMode = args.getBoolean(ARG_VIEW_MODE);
		isFromOrder = args.getBoolean(ARG_FROM_ORDER);
		isFromEnroll = args.getBoolean(ARG_FROM_ENROLL);
		// cartId is read only for orders, and the profile's email only when the fragment comes
		// from neither an order nor an enrollment. In those two modes userEmail stays null until
		// the stored details or the page supply it.
		if (isFromOrder) {
			cartId = args.getString(ARG_CART_ID);
		} else {
			if (!isFromEnroll) {
				try {
					Profile profile = mobileLibraryManager.getProfileService()
							.getCurrentProfile();
					// The profile's email is sent to the profiling site.
					userEmail = profile.email;
				} catch (LeapException e) {
					e.printStackTrace();
				}
			}
		}

		mWebView = (WebView) view.findViewById(R.id.webView);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript must be on for the page to call the bridge; DOM storage is enabled as well.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// The page reaches the bridge as Android.processPreferences(...) and
		// Android.processClose().
		mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
		// Only the profiling site's own pages stay inside this WebView, where the bridge answers;
		// a link or redirect to any other site opens in the browser.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri site = Uri.parse(getString(R.string.URL_PROFILING_SITE));
				// Scheme and encoded authority must both match, so a different host or port (the
				// authority includes the port) sends the URL to the browser; returning false lets
				// the WebView load it itself.
				if (site.getScheme().equals(Uri.parse(url).getScheme())
						&& site.getEncodedAuthority().equals(Uri.parse(url).getEncodedAuthority())) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});

		// Existing details come from the cart's extra data, the enrollment JSON or the profile
		// extension, according to mode.
		if (isFromOrder) {
			mCartUtils = new CartUtils(getActivity());
			CheckOutPojo dataCart = new Gson().fromJson(
					mCartUtils.getExtraData(cartId), CheckOutPojo.class);
			profilingDetails = dataCart.profileDetails;
		} else if (isFromEnroll) {
			profilingDetails = getProfilingDetailsFromEnroll();
		} else {
			profilingDetails = getProfilingDetails();
		}

		if (profilingDetails == null) {
			// The email goes in the URL only when isUserAnonymous is false and an email is known.
			if (!isUserAnonymous() && userEmail != null) {
				// Keep only the part before '#'
				if (userEmail.indexOf("#") >= 0) {
					// Example: "user#2" becomes "user"; an address with no '#' is sent unchanged.
					userEmail = userEmail.substring(0,
							userEmail.indexOf("#"));
				}
				mWebView.loadUrl(getString(
						R.string.URL_PROFILING_SITE_WITH_PARAMETERS,
						ARG_EMAIL+ "="+ userEmail));

			} else {
				mWebView.loadUrl(getString(R.string.URL_PROFILING_SITE));

			}

		} else {
			// In order mode userEmail was never read from the profile, so it is taken from the
			// stored details for later reloads in proccessCustomProfile.
			if (isFromOrder) {
				userEmail = profilingDetails.email;
			}
			// View mode shows the details page for the mapped classification; if the helper
			// returns null, nothing is loaded.
			if (isViewMode) {
				String classificationType = profilingInfoInterface
						.getProfileClassification(profilingDetails.profile
								.get(ProfilingInfoInterface.KEY_CLASSIFICATION));
				if (classificationType != null) {
					mWebView.loadUrl(getString(R.string.URL_PROFILING_DETAILS,
							classificationType));
				}
			} else {
				// Otherwise the site is reopened with parameters built from the saved details.
				String parameters = profilingInfoInterface
						.getProfilingURLParameters(profilingDetails);
				mWebView.loadUrl(getString(
						R.string.URL_PROFILING_SITE_WITH_PARAMETERS,
						parameters));
			}
		}
		try {

			// The back arrow pops the back stack; any failure while building the bar is printed
			// and ignored.
			ActionBarCustomizationUtil.makeActionBar(
					getString(R.string.profiling__fragment_profiling_title),
					"", 0, null, "", R.drawable.back_big,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							backFragment();
						}
					}, getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return profile from enroll
	 */
	private ProfilingDetail getProfilingDetailsFromEnroll() {
		// Must run before saveEnrollProfilingDetails, which writes back through the same data and
		// enm.
		enm = new EnrollmentNavegationManager(getActivity());
		data = gson.fromJson(enm.getJsonData(), EnrollPojo.class);
		return data.profileDetails;
	}

	private void backFragment() {
		try {
			// getActivity is null once the fragment is detached; the resulting
			// NullPointerException is caught and printed.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.popBackStack();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the order flow hides the action bar when leaving.
		if (isFromOrder) {
			if (getActivity().getActionBar().isShowing()) {
				getActivity().getActionBar().hide();
			}
		}
	}

	private void sendCustomProfile(String jsonCustomProfile) {
		// Each call makes a new single-thread executor that runs the MessengerTask future with
		// message type PPCustomizeProfile; this fragment is passed as its TaskListener.
		Executor executor = Executors.newSingleThreadExecutor();
		executor.execute(new MessengerTask(getActivity(), this,
				jsonCustomProfile, "PPCustomizeProfile").future());
	}

	private void proccessCustomProfile(String msg) {

		CustomProfileResponse customProfileResponse = gson.fromJson(msg,
				CustomProfileResponse.class);
		// An empty ProfileId reloads the site with the email. Otherwise the reply either creates
		// details, when there are none yet, or updates the existing ones.
		if (customProfileResponse != null) {

			if (customProfileResponse.ProfileId.equals("")) {
				mWebView.loadUrl(getString(
						R.string.URL_PROFILING_SITE_WITH_PARAMETERS,
						ARG_EMAIL + "=" + userEmail));
			} else {
				if (profilingDetails == null) {
					// First result: details are built from the response and userEmail, saved to
					// the mode's store, and the site reloads with their parameters.
					profilingDetails = profilingInfoInterface
							.getProfilingDetal(customProfileResponse, userEmail);

					String parameters = profilingInfoInterface
							.getProfilingURLParameters(profilingDetails);

					if (isFromOrder) {
						saveCartProfilingDetails();
					} else if (isFromEnroll) {
						saveEnrollProfilingDetails();
					} else {
						// The profile-extension write runs on an AsyncTask, off the main thread.
						new ProcessProfilingTask().execute(gson
								.toJson(profilingDetails));
					}
					mWebView.loadUrl(getString(
							R.string.URL_PROFILING_SITE_WITH_PARAMETERS,
							parameters));
				} else {
					// Existing details keep their preference map; only id, classification and
					// aspiration are replaced, then the details page for the new classification is
					// shown.
					profilingDetails.profileId = customProfileResponse.ProfileId;
					profilingDetails.profile.put(
							ProfilingInfoInterface.KEY_CLASSIFICATION,
							customProfileResponse.Classification);
					profilingDetails.profile.put(ProfilingInfoInterface.KEY_ASPIRATION,
							customProfileResponse.Aspiration);
					loadProfileDetails(customProfileResponse);
					if (isFromOrder) {
						saveCartProfilingDetails();
					} else if (isFromEnroll) {
						saveEnrollProfilingDetails();
					} else {
						new ProcessProfilingTask().execute(gson
								.toJson(profilingDetails));
					}
				}
			}
		}
	}

	/**
	 * save profiling detail from enroll
	 */
	private void saveEnrollProfilingDetails() {
		data.profileDetails = profilingDetails;
		String jsonData = gson.toJson(data);
		enm.setJsonData(jsonData);

	}

	/**
	 * Save data from carts
	 */
	private void saveCartProfilingDetails() {
		// Re-reads the cart's extra data, replaces only profileDetails and writes the whole JSON
		// back to the extra_data column for cartId.
		ContentUriCarts content = new ContentUriCarts(getActivity());
		ContentValues valuesDataExtra = new ContentValues();
		CheckOutPojo dataCart = new Gson().fromJson(
				mCartUtils.getExtraData(cartId), CheckOutPojo.class);
		dataCart.profileDetails = profilingDetails;
		String data = new Gson().toJson(dataCart);
		valuesDataExtra.put("extra_data", data);
		content.updateByCartId(valuesDataExtra, cartId);
	}

	/**
	 * Shows the details page for the response's classification, or does nothing if the helper maps
	 * it to null.
	 */
	private void loadProfileDetails(CustomProfileResponse customProfileResponse) {
		String classificationType = profilingInfoInterface
				.getProfileClassification(customProfileResponse.Classification);
		if (classificationType != null) {
			mWebView.loadUrl(getString(R.string.URL_PROFILING_DETAILS,
					classificationType));
		}
	}

	@Override
	public void onDialogShow(DialogFragment dialog) {
		showDialogOnTop(dialog);
	}

	@Override
	public void onDialogDismis(DialogFragment dialog) {
		dismissDialogOnTop(dialog);
	}

	/**
	 * messageType is ignored; every reply is treated as a custom profile response.
	 */
	@Override
	public void onResponse(String messageType, String msg) {
		proccessCustomProfile(msg);
	}

	@Override
	public void onError(String messageType, Exception e) {
		// Errors are only printed; the page stays as it was.
		System.out.print(e);
	}

	@Override
	public void notify(String params) {
		// A comma marks full preference data, which is parsed into profilingDetails and turned
		// into request JSON. Without one, the string is taken as the email and sent as
		// {Email:"..."}, with gson.toJson quoting and escaping it: x gives {Email:"x"}.
		if (params.contains(",")) {
			profilingDetails = profilingInfoInterface
					.getProfilingDetails(params);
			sendCustomProfile(profilingInfoInterface.getCustomProfileJson(params));
		} else {
			userEmail = params;
			sendCustomProfile("{Email:" + gson.toJson(params) + "}");
		}
	}

	/**
	 * The page's close signal is accepted and ignored.
	 */
	@Override
	public void notifyClose() {
	}

	/**
	 * Same lookup as in MyProfilingFragment: null when the extension is absent or when a
	 * LeapException is swallowed.
	 */
	private ProfilingDetail getProfilingDetails() {

		ProfilingDetail profilingDetails = null;

		try {

			Profile profile = mobileLibraryManager
					.getProfileService().getCurrentProfile();
			ExtensionVO profilingDetailsExtension = authenticatorModule
					.getExtension(profile,
							ProfilingInfoInterface.EXTENSIONKEY_PROFILING_DETAILS);
			if (profilingDetailsExtension != null) {
				profilingDetails = gson.fromJson(
						profilingDetailsExtension.getValue(),
						ProfilingDetail.class);
			}

		} catch (LeapException e) {

		}

		return profilingDetails;
	}

	/**
	 * Find if the profile is anonymous or not
	 * 
	 * @return true it the profile is anonymous
	 */
	private boolean isUserAnonymous() {

		// True only when anonymousId is non-null and non-empty; a LeapException leaves it false.
		boolean uerAnonymous = false;

		try {

			Profile profile = mobileLibraryManager
					.getProfileService().getCurrentProfile();

			if (profile.anonymousId == null
					|| (profile.anonymousId != null && profile.anonymousId
							.equals(""))) {
				uerAnonymous = false;
			} else {
				uerAnonymous = true;
			}

		} catch (LeapException e) {
			e.printStackTrace();
		}

		return uerAnonymous;
	}

	/**
	 * Saves the details JSON (params[0]) as the profile's profilingDetails extension of type
	 * String and pushes the profile update; a LeapException is stored rather than thrown.
	 */
	private class ProcessProfilingTask extends AsyncTask<String, Void, Void> {

		private Exception exception;

		@Override
		protected void onPreExecute() {
			exception = null;
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				Profile profile = mobileLibraryManager
						.getProfileService().getCurrentProfile();
				ExtensionVO requestMerchantAccountExtension = authenticatorModule
						.createExtension(
								ProfilingInfoInterface.EXTENSIONKEY_PROFILING_DETAILS,
								ProfilingInfoInterface.TYPESTRING, params[0]);
				profile.writeExtension((Extension) requestMerchantAccountExtension);
				// updateProfile is reached through a cast of the profile service to
				// ProfileServiceImpl.
				ProfileServiceImpl profileService = (ProfileServiceImpl) mobileLibraryManager
						.getProfileService();
				profileService.updateProfile(profile);
			} catch (LeapException ex) {
				exception = ex;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			if (exception == null) {
			}
		}
	}

}
