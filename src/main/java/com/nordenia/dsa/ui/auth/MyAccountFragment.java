/*
 * Shows and edits the signed-in user's account screen: name and e-mail from the account service,
 * phone and company from profile extensions, plus PIN change, badge reset, reconciliation, help
 * and logout. onViewCreated binds the views, wires validators and listeners, then loads the stored
 * data into the fields. A text watcher enables the update button only while the watched fields
 * validate. The update, the PIN change and the badge reset each run in an AsyncTask that shows a
 * progress dialog before the work and a result dialog after it. Logout and reconcile first open a
 * confirmation dialog whose id comes back through onPositiveClick, and a configuration flag for
 * hiding the last name changes which fields are validated, shown and sent.
 */
package com.nordenia.dsa.ui.auth;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.ProfileService;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Extension;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stencil.lib.core.account.AccountService;
import com.nordenia.stencil.lib.core.account.entity.MyData;
import com.nordenia.stencil.lib.core.account.entity.MyDataInformation;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.commons.CommonsService;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.core.resources.entity.Category;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.ui.authenticator.HelpActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.EditTextWatcher;
import com.nordenia.stencil.lib.ui.util.LeapErrorUtil;
import com.nordenia.stencil.lib.ui.util.ValidatorUtils;
import com.nordenia.stencil.lib.ui.widget.PinView;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;
import com.nordenia.stencil.lib.ui.widget.validator.EmailValidator;
import com.nordenia.stencil.lib.ui.widget.validator.NameValidator;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the click listener for its own buttons, the full-PIN listener for both PIN views and
 * the listener for its confirmation dialogs, so each callback tells its sources apart by comparing
 * the view or the dialog id.
 */
public class MyAccountFragment extends BaseFragment implements View.OnClickListener, PinView.OnFullPinListener, MyAlertDialogFragment.MyAlertDialogFragmentListener {
	/** Static fields/initializers */
	private static final Logger LOG = LoggerFactory.getLogger(MyAccountFragment.class);
	/**
	 * Dialog ids passed to MyAlertDialogFragment.newInstance and handed back to onPositiveClick to
	 * choose between logout and reconcile; the two values must stay distinct.
	 */
	private static final int ALERT_LOGOUT = 1;
	private static final int ALERT_RECONCILE = 2;

	/** Injections */
	@Inject
	private Application application;
	@Inject
	private AuthenticatorService authenticatorModule;
	@Inject
	private AccountService myAccountModule;
	@Inject
	private ResourcesService resourceService;
	@Inject
	private CommonsService commonsModule;
	@Inject
	private MobileLibraryManager mobileLibraryModule;
	@Inject
	TTAHelper ttaService;

	/** Members */
	private MyDataInformation myData;

	/** Controls/Views */
	private PopupEditText firstNameEdit;
	private PopupEditText lastNameEdit;
	private PopupEditText eMailEdit;
	private PopupEditText phoneEdit;
	private PopupEditText companyEdit;
	private PinView pinView;
	private PinView confirmPinView;
	private Button update1Btn;
	private Button resetBtn;
	private Button helpBtn;
	private Button countToZeroBtn;
	private Button reconciliateBtn;
	private Space spaceView;

	private TextView tvVersion;

	private boolean isHideLastName; // 'hide last name' flag value from configuration.

	/** Update button is enabled only when the user's personal info passes validation */
	private TextWatcher personalInformationWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every change to the first name, last name, company or phone field and
			// re-validates the whole set, so an edit in one field can enable or disable the button
			// based on all of them.
			updatePersonalInformationButton();
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void afterTextChanged(Editable s) { }
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container; the views inside are looked up later in
		// onViewCreated.
		View fragView = inflater.inflate(R.layout.stencil__fragment_myaccount_myaccount, container, false);
		return fragView;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		// Read once here, before loadMyData runs below; updatePersonalInformationButton,
		// loadMyData and doUpdatePersonalInformation all branch on it.
		isHideLastName = application.getResources().getBoolean(R.bool.HIDE_LASTNAME);

		// findViewById returns null when the inflated layout has no version view, which the null
		// check further down allows for.
		tvVersion = (TextView) view.findViewById(R.id.textViewVersion);

		firstNameEdit = (PopupEditText) view.findViewById(R.id.stencil__myaccount_first_name_edit);
		lastNameEdit = (PopupEditText) view.findViewById(R.id.stencil__myaccount_last_name_edit);
		spaceView = (Space) view.findViewById(R.id.stencil__myaccount_space);
		eMailEdit = (PopupEditText) view.findViewById(R.id.stencil__myaccount_email_edit);
		companyEdit = (PopupEditText) view.findViewById(R.id.stencil__myaccount_company_edit);
		phoneEdit = (PopupEditText) view.findViewById(R.id.stencil__myaccount_phone_edit);
		pinView = (PinView) view.findViewById(R.id.stencil__pin);
		confirmPinView = (PinView)view.findViewById(R.id.stencil__confirmpin);
		update1Btn = (Button)view.findViewById(R.id.stencil__myaccount_update1_button);
		resetBtn = (Button)view.findViewById(R.id.stencil__myaccount_reset_button);
		helpBtn = (Button)view.findViewById(R.id.stencil__myaccount_help_button);
		countToZeroBtn = (Button)view.findViewById(R.id.stencil__myaccount_reset_badges_button);
		reconciliateBtn = (Button)view.findViewById(R.id.stencil__myaccount_reconcilite_button);

		String title = getString(R.string.stencil__item_myaccount);
		String buttonText = getString(R.string.stencil__myaccount_logout);
		// The action bar button does not log out directly: it opens a confirmation dialog, and
		// logout() runs only when that dialog reports ALERT_LOGOUT through onPositiveClick.
		View.OnClickListener buttonListener = new View.OnClickListener() {
			public void onClick(View v) {
				// show logout confirmation dialog
				DialogFragment alertDialog = MyAlertDialogFragment.newInstance(
						MyAccountFragment.this,
						ALERT_LOGOUT,
						null,
						getString(R.string.stencil__myaccount_logout_dialog),
						getString(android.R.string.ok),
						getString(android.R.string.cancel));
				showDialogOnTop(alertDialog);
			}
		};

		ActionBarCustomizationUtil.makeActionBar(title,buttonText,buttonListener,getActivity());

		Resources res = getResources();
		firstNameEdit.setValidator(new NameValidator(res,
				R.string.stencil__myaccount_firstname_required,
				R.string.stencil__myaccount_firstname_invalid));
        firstNameEdit.addTextChangedListener(personalInformationWatcher);
		// Each name field gets the shared watcher for the update button plus its own
		// EditTextWatcher built around that field.
		firstNameEdit.addTextChangedListener(new EditTextWatcher(firstNameEdit));

		lastNameEdit.setValidator(new NameValidator(res,
				R.string.stencil__myaccount_lastname_required,
				R.string.stencil__myaccount_lastname_invalid));
        lastNameEdit.addTextChangedListener(personalInformationWatcher);
		lastNameEdit.addTextChangedListener(new EditTextWatcher(lastNameEdit));

        // Company and phone get no validator, only the shared watcher, so edits there still re-run
        // the button check.
        companyEdit.addTextChangedListener(personalInformationWatcher);
        phoneEdit.addTextChangedListener(personalInformationWatcher);
		
		// The e-mail field gets a validator but no watcher, so typing in it does not re-run the
		// button check.
		eMailEdit.setValidator(new EmailValidator(res,
				R.string.stencil__authenticator_email_required,
				R.string.stencil__authenticator_email_invalid));
		
		update1Btn.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
		countToZeroBtn.setOnClickListener(this);
		reconciliateBtn.setOnClickListener(this);
		pinView.setOnFullPinListener(this);
		confirmPinView.setOnFullPinListener(this);
		resetBtn.setOnClickListener(this);
		
		if (tvVersion!=null) {
			try {
				// NameNotFoundException is only printed, and the version text then stays as the
				// layout defines it.
				String versionName = getActivity().getPackageManager()
						.getPackageInfo(getActivity().getPackageName(), 0).versionName;
				tvVersion.setText(getString(R.string.stencil__myaccount_version, versionName));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Both loaders call setText on fields that carry the shared watcher, which can enable the
		// update button; that is why the button is disabled right after them, so it stays off
		// until the user edits.
		loadMyData();
        loadProfileExtensions();
        
		update1Btn.setEnabled(false);

		//Mode Conciliation y disable boton
		if (mobileLibraryModule.isConciliationMode()) {
			// Reconciliation is offered only outside conciliation mode; once confirmed,
			// onPositiveClick disables the button again for the rest of this view.
			reconciliateBtn.setEnabled(false);
		}else {
			reconciliateBtn.setEnabled(true);
		}
		if (isHideLastName) {
			// On tablets the hidden field is made INVISIBLE so it keeps its place and the Space is
			// shown; on phones GONE removes it from the layout entirely.
			boolean isTablet = getResources().getBoolean(R.bool.isTablet);
			if (isTablet) {
				lastNameEdit.setVisibility(View.INVISIBLE);
				spaceView.setVisibility(View.VISIBLE);
			} else {
				lastNameEdit.setVisibility(View.GONE);
			}
		}
    }
    
    private void updatePersonalInformationButton() {
    	// With the last name hidden its field is left out of the check, since loadMyData never
    	// fills it in that mode.
    	if (isHideLastName) {
			PopupEditText[] views = new PopupEditText[] { firstNameEdit, eMailEdit, phoneEdit, companyEdit };
			// check returns true when any listed field fails, so the button is enabled only when
			// every listed field passes; the e-mail field is included here even though it has no
			// watcher.
			boolean hasErrors = ValidatorUtils.check(views, false);
			update1Btn.setEnabled(hasErrors == false);
		} else {
			PopupEditText[] views = new PopupEditText[] { firstNameEdit, lastNameEdit, eMailEdit, phoneEdit, companyEdit };
			boolean hasErrors = ValidatorUtils.check(views, false);
			update1Btn.setEnabled(hasErrors == false);
		}
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    }

	private void loadProfileExtensions() {
		try {
			// Extensions are looked up by key together with the configured application and account
			// codes.
			String applicationCode = application.getString(R.string.APPLICATION_CODE);
			String accountCode = application.getString(R.string.ACCOUNT_CODE);
			
			Profile profile = mobileLibraryModule.getProfileService().getCurrentProfile();
	        ExtensionVO modelCompany = profile.findExtension("company",applicationCode, accountCode);
	        ExtensionVO modelPhone = profile.findExtension("phone",applicationCode, accountCode);
	        		
	        // A missing extension is shown as an empty field rather than leaving the field as it
	        // was.
	        String company = (modelCompany!=null) ? modelCompany.getValue() : "";
	        String phone = (modelPhone!=null) ? modelPhone.getValue() : "";
	        
	        companyEdit.setText(company);
	        phoneEdit.setText(phone);
		} catch (LeapException e) {
			// A library error is only printed; company and phone stay as laid out and the rest of
			// the screen still loads.
			e.printStackTrace();
		}
	}
	
	private void loadMyData() {
		LOG.info("loadMyData");
		try {
			MyData response = myAccountModule.getMyData();
			LOG.info("getMyDataSuccessful");
			// With the last name hidden only the first name is shown, and the last name field is
			// never filled.
			if (isHideLastName) {
				firstNameEdit.setText(response.firstName);
			} else {
				firstNameEdit.setText(response.firstName);
				lastNameEdit.setText(response.lastName);
			}
			String email = response.email;
			String loginField = application.getString(R.string.LOGIN_FIELD);
			if (loginField.equals("firstPartOfEmail")) {
				int pos = email.indexOf("@");
				if (pos!=-1) 
					email = email.substring(0, pos);
			}
			eMailEdit.setText(email);
			eMailEdit.setPoputEditEnabled(false);
		} catch (LeapException e) {
			LOG.error("getMyDataFailed: {}", e);
			String errorDescription = e.description;
			// Error text mapping: code 6 from the mobile library becomes the username-in-use
			// message, other mobile-library errors coming from the central service get a
			// translated text, and anything else keeps the exception's own description.
			if (e.domain.equals("LeapMobileLibrary")) {
				if (e.code == 6) {
					errorDescription = getString(R.string.stencil__myaccount_usernameinuse);
				} else if (LeapErrorUtil.isErrorFromLeapCentral(e)) {
					errorDescription = LeapErrorUtil.getErrorFromLeapCentral(getActivity(), e);
				}
			}
			DialogFragment newFragment = MyAlertDialogFragment.newInstance(getResources(), errorDescription);
			showDialogOnTop(newFragment);
		} 
	}

	public void onClick(View v) {
		// Buttons are told apart by identity; help and badge reset act at once, while reconcile
		// opens a confirmation dialog answered in onPositiveClick.
		if (v == update1Btn) {
			doUpdatePersonalInformation();
		} else if (v == resetBtn) {
			doResetPin();
		} else if (v == helpBtn) {
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			startActivity(intent);
		} else if (v == countToZeroBtn) {
			new ResetBadgesTask().execute();

		} else if (v == reconciliateBtn) {
			DialogFragment alertDialog = MyAlertDialogFragment.newInstance(
					this,
					ALERT_RECONCILE,
					null,
					getString(R.string.stencil__myaccount_reconcile_dialog),
					getString(android.R.string.ok),
					getString(android.R.string.cancel));
			showDialogOnTop(alertDialog);
		}
	}

	private void reconciliate() {
		try {
			// Runs synchronously on the thread that delivered the dialog click; on failure a
			// generic error dialog is shown without the exception's details.
			commonsModule.reconciliate();
		}catch (LeapException e) {
			DialogFragment newFragment = MyAlertDialogFragment.newInstance(
					0,
					getString(R.string.stencil__dialog_Error),
					getString(R.string.stencil__myaccount_reconcilite_Error),
					getString(android.R.string.ok),
					null);
			showDialogOnTop(newFragment);
		}
	}

	public void onFullPin(View v, String pin) {
		// The pin on main text field is completed move the focus to the
		// confirm pin field
		if (v == pinView) {
			// Filling the first PIN moves focus to the confirmation; the reset button is enabled
			// only once the confirmation PIN is full as well.
			confirmPinView.requestFocus();
		} else if (v == confirmPinView) {
			// The pin on confirm text field is completed move the focus to the
			// reset Button
			resetBtn.setEnabled(true);
			resetBtn.requestFocus();
		}
	}

	private void doUpdatePersonalInformation() {
		// Only the name fields are checked on submit; phone, company and e-mail are passed on as
		// typed.
		boolean hasErrors = true;

		if (isHideLastName) {
			PopupEditText[] views = new PopupEditText[] { firstNameEdit };
			hasErrors = ValidatorUtils.check(views, true);
		} else {
			PopupEditText[] views = new PopupEditText[] { firstNameEdit, lastNameEdit };
			hasErrors = ValidatorUtils.check(views, true);
		}
		// On failure a single error dialog is shown and nothing is saved.
		if (hasErrors) {
			String title = getString(R.string.stencil__myaccount_myaccount_errors);
			showError(title);
			return;
		}

		// myData is shared with UpdatePersonalInformation, whose background step reads it, so it
		// must be fully filled before the task is started below.
		myData = new MyDataInformation();
		if (isHideLastName) {
			myData.firstName = firstNameEdit.getText().toString();
			// With the last name hidden, the first name is sent as both first and last name.
			myData.lastName = firstNameEdit.getText().toString();
		} else {
			myData.firstName = firstNameEdit.getText().toString();
			myData.lastName = lastNameEdit.getText().toString();
		}
		myData.email = eMailEdit.getText().toString();
				
		String phone = phoneEdit.getText().toString();
		String company = companyEdit.getText().toString();
		
		// In the firstPartOfEmail login mode the field must hold only the local part: jo.doe plus
		// the configured suffix is sent, while any text containing @ shows an error dialog and
		// nothing is saved.
		if (application.getString(R.string.LOGIN_FIELD).equals("firstPartOfEmail")) {
			// validar que el mail no tenga @
			int pos = myData.email.indexOf("@");
			if (pos==-1) {
				// Concatenar el sufijo de email configurado
				String login_emailSufix = application.getString(R.string.LOGIN_EMAILSUFIX);
				myData.email = myData.email.concat(login_emailSufix);
				// Phone and company travel as task parameters, in that order, and are read back as
				// params[0] and params[1].
				new UpdatePersonalInformation().execute(phone,company);
			} else {
				DialogFragment newFragment = MyAlertDialogFragment.newInstance(
						0,
						getString(R.string.stencil__dialog_Error),
						getString(R.string.stencil__authenticator_error),
						getString(android.R.string.ok),
						null);
				showDialogOnTop(newFragment);
			}
		} else {
			new UpdatePersonalInformation().execute(phone,company);
		}
	}
	
	/**
	 * Writes phone and company as string extensions on the current profile and then pushes the
	 * whole profile in one update. A failure is printed and passed on to the caller.
	 */
	private void doWriteExtension(String phone, String company) throws LeapException {
		try {
			//Soporte de Extensiones de Perfiles
			Profile profile = mobileLibraryModule.getProfileService().getCurrentProfile();
			// createExtension returns an ExtensionVO, which is cast to Extension for
			// writeExtension; both writes change the in-memory profile before the single update
			// below.
			ExtensionVO model = authenticatorModule.createExtension("phone","string",phone);
			profile.writeExtension((Extension) model);
			model = authenticatorModule.createExtension("company","string",company);
			profile.writeExtension((Extension) model);
			((ProfileServiceImpl) mobileLibraryModule.getProfileService()).updateProfile(profile);
		} catch (LeapException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private void doResetPin() {
		LOG.info("onClickResetPinButton");
		// Both PINs are trimmed and passed as new and confirmation in that order; any check that
		// they match is left to changePassword.
		new ResetPinTask().execute(pinView.getPin().trim(), confirmPinView.getPin().trim());
	}

	/**
	 * Saves the personal data and then the phone and company extensions off the UI thread. Any
	 * LeapException from either step is kept in exception and handled in onPostExecute, which runs
	 * on the UI thread.
	 */
	private class UpdatePersonalInformation extends AsyncTask<String, Void, Void> {
		private DialogFragment progress;
		private LeapException exception;

		@Override
        protected void onPreExecute() {
			progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__myaccount_updating));
			showDialogOnTop(progress);
		}
		@Override
		protected Void doInBackground(String... params) {
			try {
				String phone = params[0];
				String company = params[1];				

				// Personal data is saved first; if that fails the extensions are not written, but
				// if the extensions fail the personal data has already been saved.
				myAccountModule.updateMyInformationData(myData);
				// A failed phone or company write sets exception as well, so the task ends on the
				// error path.
				doWriteExtension(phone, company);
				
				LOG.info("updateMyDataSuccessful");
			} catch (LeapException e) {
				LOG.error("updateMyInformationData", e);
				exception = e;
			}
			return null;
		}
		@Override
        protected void onPostExecute(Void result) {
			// The progress dialog is dismissed before any result dialog is shown on top.
			dismissDialogOnTop(progress);
			
			if (exception != null) {
				String errorDescription = exception.description;
				// Mobile-library errors from the central service get a translated description;
				// those errors are also sent through ttaService.sendLog with the raw description.
				if (exception.domain.equals("LeapMobileLibrary") && LeapErrorUtil.isErrorFromLeapCentral(exception)) {
					errorDescription = LeapErrorUtil.getErrorFromLeapCentral(getActivity(), exception);
				}
	            DialogFragment newFragment = MyAlertDialogFragment.newInstance(
	            					                                            0, 
	                                                                            getString(R.string.stencil__myaccount_update_error),
	                                                                            errorDescription,
	                                                                            getString(android.R.string.ok),
	                                                                            null);
	            showDialogOnTop(newFragment);
	            
	            if (LeapErrorUtil.isErrorFromLeapCentral(exception)) {
	            	ttaService.sendLog("Error", exception.description, "", "", "", "");
				}
            } else {
            	// After a successful save the button stays off until an edit makes the watcher
            	// enable it again.
            	update1Btn.setEnabled(false);
            }
		}
	}

	private class ResetPinTask extends AsyncTask<String, Void, Void> {
		private DialogFragment progress;
		private LeapException exception;

		@Override
		protected void onPreExecute() {
			progress = MyProgressDialogFragment.newInstance(MyAccountFragment.this.getString(R.string.stencil__myaccount_resetpin_updating));
			showDialogOnTop(progress);
		}

		@Override
		protected Void doInBackground(String... params) {
			String newpassword = params[0];
			String confirmpassword = params[1];
			try {
				// A failure is kept for onPostExecute, because dialogs can only be shown from the
				// UI thread.
				authenticatorModule.changePassword(newpassword, confirmpassword);
			} catch (LeapException e) {
				exception = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissDialogOnTop(progress);

			// Success shows a confirmation dialog; failure maps the error text the same way as the
			// personal data update does.
			if (exception == null) {
				// Show success message
				DialogFragment newFragment = MyAlertDialogFragment.newInstance(
																				0, 
																				getString(R.string.stencil__myaccount_resetpin_title),
																				getString(R.string.stencil__myaccount_resetpin_reset),
																				getString(android.R.string.ok),
																				null);
				showDialogOnTop(newFragment);
			} else {
				String errorDescription = exception.description;
				if (exception.domain.equals("LeapMobileLibrary") && LeapErrorUtil.isErrorFromLeapCentral(exception)) {
					errorDescription = LeapErrorUtil.getErrorFromLeapCentral(getActivity(), exception);
				}
				showError(errorDescription);
				
				if (LeapErrorUtil.isErrorFromLeapCentral(exception)) {
	            	ttaService.sendLog("Error", exception.description, "", "", "", "");
				}
			}
			// Both PIN fields are cleared and focus returns to the first one whatever the outcome,
			// so a new attempt starts from an empty pair.
			pinView.clearPin();
			pinView.requestFocus();
			confirmPinView.clearPin();
		}
	}

	/**
	 * Marks every resource in every category as read, first for document categories, then video,
	 * then combined document-and-video ones; the success dialog follows whenever doInBackground
	 * returns.
	 */
	private class ResetBadgesTask extends AsyncTask<Void, Void, Void> {
		private DialogFragment progress;

		@Override
		protected void onPreExecute() {
			progress = MyProgressDialogFragment.newInstance(MyAccountFragment.this.getString(R.string.stencil__myaccount_reset_badges));
			showDialogOnTop(progress);
		}

		@Override
		protected Void doInBackground(Void... params) {
			{
				List<Category> categories = resourceService.getCategories(Type.DOCUMENT);
				Iterator<Category> categoriesIterator = categories.iterator();
				while (categoriesIterator.hasNext()) {
					Category category = categoriesIterator.next();
					List<Resource> resources = category.getResources();
					Iterator<Resource> resourcesIterator = resources.iterator();
					while (resourcesIterator.hasNext()) {
						Resource resourceVO = resourcesIterator.next();
						// Each asset is marked by its content assetId under the same type whose
						// category list produced it.
						resourceService.setAsReaded(Type.DOCUMENT, resourceVO.getContent().assetId);
					}
				}
			}
			
			{
				List<Category> categories = resourceService.getCategories(Type.VIDEO);
				Iterator<Category> categoriesIterator = categories.iterator();
				while (categoriesIterator.hasNext()) {
					Category category = categoriesIterator.next();
					List<Resource> resources = category.getResources();
					Iterator<Resource> resourcesIterator = resources.iterator();
					while (resourcesIterator.hasNext()) {
						Resource resourceVO = resourcesIterator.next();
						// Same pass for the video categories, marked under the video type.
						resourceService.setAsReaded(Type.VIDEO, resourceVO.getContent().assetId);
					}
				}
			}
			{
				List<Category> categories = resourceService.getCategories(Type.DOCUMENT_AND_VIDEO);
				Iterator<Category> categoriesIterator = categories.iterator();
				while (categoriesIterator.hasNext()) {
					Category category = categoriesIterator.next();
					List<Resource> resources = category.getResources();
					Iterator<Resource> resourcesIterator = resources.iterator();
					while (resourcesIterator.hasNext()) {
						Resource resourceVO = resourcesIterator.next();
						// Same pass for the combined categories, marked under the combined type.
						resourceService.setAsReaded(Type.DOCUMENT_AND_VIDEO, resourceVO.getContent().assetId);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissDialogOnTop(progress);
		
			// Show success message
			DialogFragment newFragment = MyAlertDialogFragment.newInstance(
					null, 
					0,
					getString(R.string.stencil__myaccount_reset_badges),
					getString(R.string.stencil__myaccount_reset_badges_success),
					getString(android.R.string.ok),
					null);
			showDialogOnTop(newFragment);
		}
	}


	private void showError(String message) {
		// Shared error dialog with the standard error title, the given message and only an OK
		// button.
		DialogFragment newFragment = MyAlertDialogFragment.newInstance(0, getString(R.string.stencil__dialog_Error), message,
				getString(android.R.string.ok), null);
		showDialogOnTop(newFragment);
	}

	public void onPositiveClick(int id)
	{
		// Only the two dialog ids defined above are handled; any other id is ignored.
		if (id == ALERT_LOGOUT) {
			logout();
		}
		
		else if (id == ALERT_RECONCILE) {
			reconciliate();
			// The button is disabled after the attempt whether or not reconciliate reported an
			// error.
			reconciliateBtn.setEnabled(false);
		}
	}

	/**
	 * Cancelling either confirmation dialog needs no action here.
	 */
	public void onNegativeClick(int id)
	{

	}
	
    private void logout() {
        try {
            // Takes the ProfileService from MobileLibraryFactory's shared instance rather than
            // from the injected mobileLibraryModule.
            ProfileService ps = MobileLibraryFactory.getInstance().getProfileService();
            ps.logout();
            
            Intent loginIntent = new Intent();
            // The login screen is reached by an implicit action formed from the package name
            // followed by .STENCIL.LOGIN, and the host activity is then finished so that Back does
            // not return here.
            loginIntent.setAction(getActivity().getPackageName() + ".STENCIL.LOGIN");
            startActivity(loginIntent);

            getActivity().finish(); // Finish this activity.
        } catch (LeapException e) {
            // If logout fails, the error is only logged and the user stays on this screen.
            LOG.error("logout()", e);
        }
    }
	
}
