package com.nordenia.stencil.lib.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows an error message at once, with an OK button that closes it.
 */
public class DialogError {

    public static AlertDialog newInstance(Context context, String message) {
        return newInstance(context, null, message);
    }

    public static AlertDialog newInstance(Context context, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }
}
