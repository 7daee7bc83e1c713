/*
 * Asks the library context's ConnectivityManager for the active network.
 */
package com.nordenia.leaplibrary.commons.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nordenia.leaplibrary.impl.MobileLibraryFactory;

/** Tells whether the device has a network connection. */
public class DeviceConnection {

	public static boolean networkReachable() {
		Context context = MobileLibraryFactory.getInstance().getContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, so that case and a network that is present but not yet
		// connected both report false.
		return info != null && info.isConnected();
	}
}
