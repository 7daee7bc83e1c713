/*
 * Reads and writes the anonymous user's settings. User info is kept both in the default
 * SharedPreferences under "AnonymousUserInfo" and as a profile extension. The security flag and
 * the PIN exist only as the "AnonymousSecurity" and "AnonymousPin" extensions of the current
 * profile. Every write goes through writeExtension and then updateProfile and passes any
 * LeapException to the caller. The security and PIN readers catch any exception and fall back to
 * false or null.
 */
package com.nordenia.shopfactor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Extension;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;

public class SettingsManager {
	
	@Inject
	private Context context;
	@Inject
    private MobileLibraryManager mobileLibraryManager;
	@Inject
	private AuthenticatorService authenticatorModule;

	
	public void setAnonymousInfo(String info) throws LeapException {

		SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = prefs.edit();
		 			
		prefEditor.putString("AnonymousUserInfo", info);
		// commit writes synchronously, before the profile update. If updateProfile then throws
		// LeapException, the local preference already holds the new value.
		prefEditor.commit();
		// Also kept on the profile, where the checkout reads it.
		ProfileServiceImpl profileService = (ProfileServiceImpl) mobileLibraryManager.getProfileService();
		Profile profile = profileService.getCurrentProfile();
		profile.writeExtension((Extension) authenticatorModule.createExtension("AnonymousUserInfo", "String", info));
		profileService.updateProfile(profile);
	}
	
	public String getAnonymousUserInfo(){
		
		
		SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		 			
		String info = prefs.getString("AnonymousUserInfo", null);
		// An empty string is treated as absent: "" returns null, so callers need only a null
		// check.
		return (info !=null && info.length() > 0)? info : null; 
	}
	

	
	/**
	 * Always creates a new extension carrying the given value instead of looking up an existing
	 * one; SettingsFragment passes "NO".
	 */
	public void setAnonymousSecurity(String value) throws LeapException {
		 
		 ProfileServiceImpl profileService = (ProfileServiceImpl) mobileLibraryManager
				 .getProfileService();
		 
		 Profile profile = profileService.getCurrentProfile();		 
		 
		 com.nordenia.leaplibrary.api.vo.ExtensionVO anonymousSecurityExtension = 
				 authenticatorModule.createExtension("AnonymousSecurity", "String", value);		 
		 profile.writeExtension((Extension) anonymousSecurityExtension);
		 profileService.updateProfile(profile);
		 
	}
	
	public boolean isSecurityOn(){
		
		boolean securityOn = false;

		try {
			ProfileServiceImpl profileService = (ProfileServiceImpl) mobileLibraryManager.getProfileService();
			Profile profile = profileService.getCurrentProfile();
			if(profile != null){
				com.nordenia.leaplibrary.api.vo.ExtensionVO anonymousSecurityExtension = authenticatorModule.getExtension(profile, "AnonymousSecurity");
				// Only the exact string "YES" turns security on. "NO", "yes", a missing extension,
				// a null profile or any exception all give false.
				if(anonymousSecurityExtension != null && anonymousSecurityExtension.getValue().equals("YES"))
					securityOn = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		} 
			
		return securityOn;
	}
	
	/**
	 * Returns the stored value as it is, or null when the profile or the extension is missing or
	 * the lookup throws.
	 */
	public String getAnonymousPin(){
		
		String pin = null;
		
		 try {
			 ProfileServiceImpl profileService = (ProfileServiceImpl) mobileLibraryManager.getProfileService();		 
			 	Profile profile = profileService.getCurrentProfile();
			 	if(profile != null){
			 		com.nordenia.leaplibrary.api.vo.ExtensionVO anonymousPINExtension = authenticatorModule.getExtension(profile, "AnonymousPin");
			 		if(anonymousPINExtension != null)
			 			pin = anonymousPINExtension.getValue();
			 	}
		 } catch(Exception ex){
			 ex.printStackTrace();
		 }
		return pin;
	}
	
	/**
	 * An existing extension has its value replaced in place, otherwise a new one is created; both
	 * are written back and the profile updated. PinDialogFragment compares this value with
	 * SHA2.createHash of the entered PIN, so a later match needs the hash to be passed here.
	 */
	public void setAnonymousPin(String pin) throws LeapException {
		 
		 com.nordenia.leaplibrary.api.vo.ExtensionVO anonymousPINExtension;

		 ProfileServiceImpl profileService = (ProfileServiceImpl) mobileLibraryManager
				 .getProfileService();		 
		 Profile profile = profileService.getCurrentProfile();			 
		 anonymousPINExtension = authenticatorModule.getExtension(profile, "AnonymousPin");
		 
		 if(anonymousPINExtension != null){
			 anonymousPINExtension.setValue(pin);
		 } else {
			 anonymousPINExtension = 
					 authenticatorModule.createExtension("AnonymousPin", "String", pin);
		 }
		 
		 profile.writeExtension((Extension) anonymousPINExtension);
		 profileService.updateProfile(profile);
		  
	}

	
}
