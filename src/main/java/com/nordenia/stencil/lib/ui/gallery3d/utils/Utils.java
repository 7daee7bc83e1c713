package com.nordenia.stencil.lib.ui.gallery3d.utils;

import android.content.Context;

import com.nordenia.stencil.lib.R;

public class Utils {

    /**
     * Whether the app runs the party-planning variant of the order flows.
     */
    public static boolean hasPP(Context context) {
        return context.getResources().getBoolean(R.bool.partyPlanning);
    }
}
