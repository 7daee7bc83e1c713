package com.nordenia.leaplibrary.impl;

import android.content.Context;

import com.nordenia.leaplibrary.api.MobileLibraryManager;

/** Hands out the one MobileLibraryManager of the process. */
public class MobileLibraryFactory {

	private static final MobileLibraryManagerImpl instance = new MobileLibraryManagerImpl();

	/** Gives the library the application's context; the app calls it once at start. */
	public static void init(Context context) {
		instance.setContext(context.getApplicationContext());
	}

	public static MobileLibraryManager getInstance() {
		return instance;
	}
}
