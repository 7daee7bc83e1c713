package com.nordenia.stencil.lib.ui.util;

import android.content.Context;

import com.nordenia.leaplibrary.commons.error.LeapException;

/**
 * Errors sent by the Leap server name their text by key: the description is the key of one of the
 * library's LFDK_ERROR__ strings (for example "EMAIL_IN_USE"), which this class turns into the
 * text of the device's language.
 */
public class LeapErrorUtil {

    private static final String PREFIX = "LFDK_ERROR__";

    public static boolean isErrorFromLeapCentral(LeapException e) {
        return getStringId(e) != 0;
    }

    /**
     * The localised text of the server's error, or its description when it names no text.
     */
    public static String getErrorFromLeapCentral(Context context, LeapException e) {
        int id = getStringId(e);
        return id != 0 ? context.getString(id) : e.description;
    }

    private static int getStringId(LeapException e) {
        if (e == null || e.description == null || !e.description.matches("[A-Z0-9_]+")) {
            return 0;
        }
        try {
            return com.nordenia.leaplibrary.R.string.class.getField(PREFIX + e.description).getInt(null);
        } catch (Exception notFound) {
            return 0;
        }
    }
}
