package com.nordenia.leaplibrary.impl;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.ProfileService;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the library's context and modules, and locks the app through its TimeOutListener when it
 * comes back to the front after more than SESSION_TIMEOUT in the background while logged in.
 */
public class MobileLibraryManagerImpl implements MobileLibraryManager {

	/** Implemented by the activity that can lock the app when the session times out. */
	public interface TimeOutListener {
		void lockApp();
	}

	public static final long SESSION_TIMEOUT = 10 * 60 * 1000L;

	private Context context;
	private final List<Object> modules = new ArrayList<Object>();
	private TimeOutListener timeoutListener;
	private boolean conciliationMode;
	private int startedActivities;
	private long backgroundSince;

	void setContext(Context context) {
		this.context = context;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public ProfileService getProfileService() {
		return new ProfileServiceImpl();
	}

	@Override
	public Object getAccountNamedService() {
		return new AccountNamedServiceImpl();
	}

	@Override
	public boolean isConciliationMode() {
		return conciliationMode;
	}

	/** Set while the local data is being reconciled with the server. */
	@Override
	public void setConciliationMode(boolean conciliationMode) {
		this.conciliationMode = conciliationMode;
	}

	@Override
	public void registerModule(Object module) {
		if (!modules.contains(module)) modules.add(module);
	}

	@Override
	public void setTimeoutListener(TimeOutListener listener) {
		timeoutListener = listener;
	}

	@Override
	public void trackActivityStart(Activity activity) {
		if (context == null) setContext(activity.getApplicationContext());
		boolean cameBack = startedActivities == 0 && backgroundSince > 0;
		startedActivities++;
		if (cameBack && SystemClock.elapsedRealtime() - backgroundSince > SESSION_TIMEOUT
				&& timeoutListener != null && new ProfileServiceImpl().isLogged()) {
			timeoutListener.lockApp();
		}
		backgroundSince = 0;
	}

	@Override
	public void trackActivityStop(Activity activity) {
		startedActivities = Math.max(0, startedActivities - 1);
		if (startedActivities == 0) backgroundSince = SystemClock.elapsedRealtime();
	}
}
