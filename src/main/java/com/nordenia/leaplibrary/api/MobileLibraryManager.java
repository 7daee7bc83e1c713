package com.nordenia.leaplibrary.api;

import android.app.Activity;
import android.content.Context;

import com.nordenia.leaplibrary.impl.MobileLibraryManagerImpl;

/** The entry point of the library: its context, its modules, the profile service and the session timeout. */
public interface MobileLibraryManager {

	Context getContext();

	ProfileService getProfileService();

	/** The account-scoped named service (an AccountNamedServiceImpl). */
	Object getAccountNamedService();

	boolean isConciliationMode();

	void setConciliationMode(boolean conciliationMode);

	void registerModule(Object module);

	void setTimeoutListener(MobileLibraryManagerImpl.TimeOutListener listener);

	void trackActivityStart(Activity activity);

	void trackActivityStop(Activity activity);
}
