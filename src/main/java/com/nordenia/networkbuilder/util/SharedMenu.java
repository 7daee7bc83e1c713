package com.nordenia.networkbuilder.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The menu section the app is showing, kept in the "Session" preferences; "" when none.
 */
public class SharedMenu {

    private final SharedPreferences prefs;

    public SharedMenu(Context context) {
        prefs = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
    }

    public String getMenuShared() {
        return prefs.getString("SharedMenu", "");
    }
}
