package com.nordenia.stencil.lib.core.director;

import android.util.Log;

import com.google.inject.Singleton;

/**
 * Reports what the user does (opened content, used a feature, errors) to the device log, one
 * line per action.
 */
@Singleton
public class TTAHelper {

    public void sendLog(String action, String element, String name, String params, String path, String extra) {
        Log.i("TTA", action + "|" + element + "|" + name + "|" + params + "|" + path + "|" + extra);
    }
}
