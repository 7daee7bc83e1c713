package com.nordenia.stencil.lib.ui.authenticator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the guid of the device's anonymous subscriber between runs.
 */
public class UserDataUtil {

    private static final String PREFERENCES = "UserData";
    private static final String GUID = "guid";

    private final SharedPreferences preferences;

    public UserDataUtil(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Null until saveGuid has run.
     */
    public String getGuid() {
        return preferences.getString(GUID, null);
    }

    public void saveGuid(String guid) {
        preferences.edit().putString(GUID, guid).commit();
    }
}
