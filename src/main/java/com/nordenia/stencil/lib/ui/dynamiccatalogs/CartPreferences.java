/*
 * Static helpers over one private SharedPreferences file that holds a flag saying a party was
 * saved, plus the saved party id. Each call fetches the preferences through the given context.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across screens, the party whose carts the catalog works on.
 */
public class CartPreferences {

    private static final String PREFERENCES = "CartPreferences";
    private static final String PARTY_HAS_BEEN_SAVED = "partyHasBeenSaved";
    private static final String PARTY_ID = "partyId";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getPartyHasBeenSaved(Context context) {
        return get(context).getBoolean(PARTY_HAS_BEEN_SAVED, false);
    }

    /**
     * commit writes synchronously and blocks the calling thread until the write ends.
     */
    public static void setPartyHasBeenSaved(Context context, boolean saved) {
        get(context).edit().putBoolean(PARTY_HAS_BEEN_SAVED, saved).commit();
    }

    public static String getPartyId(Context context) {
        // Returns null when no party id has been stored.
        return get(context).getString(PARTY_ID, null);
    }
}
