package com.nordenia.stencil.lib.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialogs built on the framework AlertDialog.
 */
public class DialogUtil {

    /**
     * A dialog whose only button, OK, closes the activity. The caller shows it.
     */
    public static AlertDialog closeDialog(final Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .create();
    }
}
