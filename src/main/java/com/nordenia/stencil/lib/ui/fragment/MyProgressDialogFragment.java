/*
 * Shows an indeterminate ProgressDialog whose message is kept in the arguments Bundle, so the same
 * message is shown after re-creation.
 */
package com.nordenia.stencil.lib.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A spinning progress dialog with a message that the user cannot dismiss.
 */
public class MyProgressDialogFragment extends DialogFragment {

    public static MyProgressDialogFragment newInstance(String message) {
        MyProgressDialogFragment fragment = new MyProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        // Together with setCanceledOnTouchOutside(false), the back key and outside taps cannot
        // close it, so the caller must dismiss it.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("message"));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
