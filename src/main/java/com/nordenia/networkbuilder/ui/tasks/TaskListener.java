package com.nordenia.networkbuilder.ui.tasks;

import android.support.v4.app.DialogFragment;

/**
 * Gets the progress dialog, the reply and the error of a MessengerTask.
 */
public interface TaskListener {

    void onDialogShow(DialogFragment dialog);

    void onDialogDismis(DialogFragment dialog);

    void onResponse(String messageType, String msg);

    void onError(String messageType, Exception e);
}
