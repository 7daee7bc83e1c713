/*
 * Main screen of the app after login. It wires a drawer button that asks to log in or out and then
 * runs LogoutTask to log out off the main thread and reopen a login screen. On creation, if
 * neither campaign flag is set in the "Session" preferences but an affiliate Id was saved, it
 * requests that affiliate through MessengerTask. The reply arrives in onResponse, and
 * CampaignDataTask then stores it as a CampaignData profile extension and sets the campaignSetted
 * flag. When a deep-link callback is injected, one pending deep-link action is read from the
 * content provider, passed to the callback and marked as executed.
 */
package com.nordenia.shopfactor.ui;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.inject.Inject;
import com.nordenia.deeplink.DeepLinkCallback;
import com.nordenia.deeplink.DeeplinkingQuery;
import com.nordenia.deeplink.entity.Action;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Extension;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.shopfactor.data.Affiliate;
import com.nordenia.shopfactor.data.AffiliateResponse;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.dsa.ui.auth.LoginActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;

import java.util.Map;

import org.json.JSONException;

public class WSHMainActivity extends MainActivity implements MyAlertDialogFragment.MyAlertDialogFragmentListener, TaskListener{

    @Inject private AuthenticatorService authenticatorService;

    /**
     * Dialog ids echoed back to onPositiveClick; the drawer button's dialog uses ALERT_LOGIN
     * whether it offers login or logout.
     */
    private static final int ALERT_LOGIN =1;
    private static final int ALERT_LOGOUT =2;
    private static final int ALERT_ERROR =3;
    private LinearLayout leftDrawerLinearLayout;
    @Inject private MobileLibraryManager mobileLibraryManager;
    @Inject Application application;
    
    /**
     * Optional binding: the field stays null when nothing is bound, and then onCreate skips
     * processAction.
     */
    @Inject (optional=true)
    private DeepLinkCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button menuLoginBtn = (Button) findViewById(R.id.stencil__menu_login_button);
        leftDrawerLinearLayout = (LinearLayout)findViewById(R.id.left_drawer_layout);
        // The label is fixed once at creation from the launching intent's anonymous flag.
        if (isAnonymous()) {
            menuLoginBtn.setText(R.string.stencil__menu_login);
        } else {
            menuLoginBtn.setText(R.string.stencil__menu_logout);
        }
        menuLoginBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                String message;
                // The message is chosen again on each click from the same flag.
                if (isAnonymous()) {
                    message = getString(R.string.stencil_members_area_message);
                } else {
                    message = getString(R.string.stencil_members_area_logout);
                }
                DialogFragment newFragment = MyAlertDialogFragment.newInstance(
                        ALERT_LOGIN,
                        null,
                        message,
                        getString(android.R.string.ok), 
                        getString(android.R.string.cancel));
                showDialogOnTop(newFragment);
            }
        });
        SharedPreferences session = this.getSharedPreferences("Session",
				Context.MODE_PRIVATE);
		// campaignSetted is set only after CampaignDataTask writes a new extension, so the fetch
		// repeats on every start until that happens or the campaign is registered.
		if (!session.getBoolean("isCampaignRegistered", false) && !session.getBoolean("campaignSetted", false)){
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		    
		    // Written by SchoolFragment.setJsonData; null when no affiliate was ever chosen.
		    String valMerchant = prefs.getString("SCHOOL_DATA_ID", null);
		    if (valMerchant!=null){
		    	getAffiliate(valMerchant);
		    }
			
		}
		
		if(callback!=null){
    		processAction();
    	}
		
    }

    @Override
    protected void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(leftDrawerLinearLayout);
        }
    }


    @Override
    public void onPositiveClick(int id) {
        // Both ids lead to the same path, a profile logout and a fresh login screen, which is also
        // how an anonymous user reaches login.
        if (id == ALERT_LOGIN) {
            closeDrawer();
        	new LogoutTask().execute();
        } else if (id == ALERT_LOGOUT) {
            closeDrawer();
            new LogoutTask().execute();
        }
    }

    
    @Override
    public void onNegativeClick(int id) {
       // do nothing
    }

    @Override
    public boolean isAnonymous() {
        // With no extra the user counts as signed in, not anonymous.
        boolean anonymousLogin = false;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(LoginActivity.ANONYMOUS_LOGIN_PARAM)) {
            anonymousLogin = intent.getBooleanExtra(LoginActivity.ANONYMOUS_LOGIN_PARAM, false);
        }
        return anonymousLogin;
    }

    
    /**
     * Shows a progress dialog, logs out in the background, then either starts the login intent and
     * finishes this activity or shows an error dialog.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Intent> {

        private DialogFragment progress;
        private String message;
        private boolean errors;

        @Override
        protected void onPreExecute() {
            progress = MyProgressDialogFragment.newInstance("");
            showDialogOnTop(progress);
        }

        @Override
        protected Intent doInBackground(Void... params) {
            Intent intent = null;
            try {
                mobileLibraryManager.getProfileService().logout();
                // A login activity named in manifest metadata under this key wins; LoginActivity
                // is the fallback.
                intent = BaseFragmentActivity.loadActivityFromMetadata(WSHMainActivity.this,
                        "com.nordenia.stencil.LoginClass");
                if(intent == null){
                    intent = new Intent(WSHMainActivity.this, LoginActivity.class);
                }
                // The login screen opened after logout is told it is not an anonymous session.
                intent.putExtra(LoginActivity.ANONYMOUS_LOGIN_PARAM, false);
            } catch (LeapException e) {
                errors = true;
                message = e.getMessage();
                // A null intent together with errors set to true tells onPostExecute to show the
                // error instead of navigating.
                intent = null;
            }
            return intent;
        }

        @Override
        protected void onPostExecute(Intent result) {
            dismissDialogOnTop(progress);
            if (!errors) {
                if (result != null) {
                    startActivity(result);
                }
                finish();
            } else {
                // The error dialog uses ALERT_ERROR, which onPositiveClick ignores, so OK only
                // closes it.
                DialogFragment newFragment = MyAlertDialogFragment.newInstance(
                        ALERT_ERROR, 
                        getString(R.string.stencil__dialog_Error), 
                        message, 
                        getString(android.R.string.ok), 
                        null);
                showDialogOnTop(newFragment);
            }
        }
    }
    
    /**
     * Parses the PPGetAffiliate reply passed in str[0] and, on a background thread, attaches the
     * first affiliate to the current profile.
     */
    private class CampaignDataTask extends AsyncTask<String, Void, Void> {
    	private Exception exception;

	    @Override
	    protected void onPreExecute() {
	         exception = null;
	    }
	
	    @Override
	    protected Void doInBackground(String... str) {    		
	        Gson gson = new Gson();
	        Profile profile = null;
	        try {
	        	AffiliateResponse dato = gson.fromJson(str[0], AffiliateResponse.class);
	        	// A reply without an affiliate registers no campaign.
	        	if (dato == null || dato.Affiliates == null || dato.Affiliates.isEmpty()) return null;
	        	// Only the first affiliate in the reply is used.
	        	Affiliate affiliate =dato.Affiliates.get(0);
	        	ProfileServiceImpl profileService =(ProfileServiceImpl)mobileLibraryManager.getProfileService();
	            profile = profileService.getCurrentProfile();
	            // If the profile already has a CampaignData extension, nothing is written and
	            // campaignSetted stays unset.
	            ExtensionVO merchantAccountExtension = authenticatorService.getExtension(profile, "CampaignData");
	            if (merchantAccountExtension==null){
		            merchantAccountExtension = authenticatorService.createExtension("CampaignData", "String", gson.toJson(affiliate));
		            profile.writeExtension((Extension) merchantAccountExtension);
		            profileService.updateProfile(profile);
		            // Sets up clearances for the profile's email and full name in the affiliate's
		            // Realm.
		            authenticatorService.setupClearances(profile.email, profile.firstName + " " + profile.lastName, affiliate.Realm, "0");
					SharedPreferences session = WSHMainActivity.this.getSharedPreferences("Session",
							Context.MODE_PRIVATE);
					// Set only after the profile update succeeded, which stops onCreate from
					// requesting the affiliate again.
					session.edit().putBoolean("campaignSetted", true).commit();
	            }
			} catch (LeapException ex) {
				// Failures are logged and recorded, and no flag is written, so the request runs
				// again on the next start.
				ex.printStackTrace();
				exception = ex;
			} catch (JSONException je) {
				je.printStackTrace();
				exception = je;
			} catch (JsonParseException jpe) {
				jpe.printStackTrace();
				exception = jpe;
			}
            
	        return null;
	    }
	
	    @Override
	    protected void onPostExecute(Void param) {
	    	if (exception==null){
	    	
	    	}
	    }
    }

	@Override
	public void onDialogShow(DialogFragment fragment) {
		
	}

	@Override
	public void onDialogDismis(DialogFragment fragment) {
		
	}
	
	private void getAffiliate(String merchantId){
    	// Builds the body {"AffiliateId":"<id>"}; the reply comes back through onResponse tagged
    	// with the message type PPGetAffiliate.
    	String jsonRequest = "{ \"AffiliateId\":\"" + merchantId + "\"}";
		MessengerTask.execute(this, this, jsonRequest, "PPGetAffiliate");
    }

	@Override
	public void onResponse(String messageType, String response) {
		if ("PPGetAffiliate".equals(messageType)){
			// Parsing and the profile update run on CampaignDataTask's background thread.
			new CampaignDataTask().execute(response);
		}
	}

	@Override
	public void onError(String messageType, Exception ex) {
		
	}
	
	private void processAction() {
        StencilContentUri content = new StencilContentUri(getBaseContext());
        // Only actions not yet marked as executed are read.
        String selection = "executed=0";
        Cursor cursor = getContentResolver().query(content.getDeeplinkingActionsUri(), DeeplinkingQuery.PROJECTION, selection, null, null);

        // At most one pending action, the first row returned, is handled per call.
        if(cursor.moveToNext()){
            // Hand the pending action to the callback and mark it as executed
            String params = cursor.getString(DeeplinkingQuery.PARAMETERS);
            Gson gson = new Gson();

            // The parameters column holds a JSON object, which Gson turns into a map for the
            // Action.
            Map<String,String> parameters = gson.fromJson(params, Map.class);
            Action action = new Action();
            action.action = cursor.getString(DeeplinkingQuery.ACTION);
            action.module = cursor.getString(DeeplinkingQuery.MODULE);
            action.parameters = parameters;
            callback.requestAction(action);

            ContentValues values = new ContentValues();
            values.put("executed", 1);
            // Rows are matched by their parameters text, so every row with identical parameters is
            // marked executed too.
            getContentResolver().update(content.getDeeplinkingActionsUri(), values, "parameters=?", new String[]{String
                    .valueOf(params)});
        }                
	}
}
