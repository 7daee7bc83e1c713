/*
 * Builds an AlertDialog from a Bundle written by the newInstance factories, so its content is
 * restored when the fragment is re-created. Every factory funnels into the six-argument one; the
 * short forms use id 0, no title, no negative button and the platform's OK text. The listener is
 * looked up when a button is pressed, not when the dialog is built.
 */
package com.nordenia.stencil.lib.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * An alert with a title, a message and up to two buttons; a null title or negative text leaves
 * that part out. The buttons report the dialog's id to the target fragment when the alert has one
 * (only when it is a MyAlertDialogFragmentListener), else to the host activity when it is one.
 */
public class MyAlertDialogFragment extends DialogFragment {

    /**
     * Keys of the argument Bundle, written in newInstance and read back in onCreateDialog.
     */
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";

    /**
     * A message with an OK button.
     */
    public static MyAlertDialogFragment newInstance(Resources res, String message) {
        // No target, so a press can only reach the activity.
        return newInstance(null, 0, null, message, res.getString(android.R.string.ok), null);
    }

    public static MyAlertDialogFragment newInstance(Fragment target, Resources res, String message) {
        // Sets the target fragment with request code 0.
        return newInstance(target, 0, null, message, res.getString(android.R.string.ok), null);
    }

    public static MyAlertDialogFragment newInstance(int id, String title, String message, String positive,
                                                    String negative) {
        return newInstance(null, id, title, message, positive, negative);
    }

    public static MyAlertDialogFragment newInstance(Fragment target, int id, String title, String message,
                                                    String positive, String negative) {
        MyAlertDialogFragment fragment = new MyAlertDialogFragment();
        Bundle args = new Bundle();
        // The same id is stored in the arguments and used as the target's request code.
        args.putInt(ID, id);
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(POSITIVE, positive);
        args.putString(NEGATIVE, negative);
        fragment.setArguments(args);
        // With a null target, none is set and getListener falls back to the activity.
        if (target != null) {
            fragment.setTargetFragment(target, id);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Final so the button listeners can capture it and pass it back unchanged.
        final int id = args.getInt(ID);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(MESSAGE));
        if (args.getString(TITLE) != null) {
            builder.setTitle(args.getString(TITLE));
        }
        // A null positive text leaves out the positive button; with both texts null, the alert has
        // no buttons.
        if (args.getString(POSITIVE) != null) {
            builder.setPositiveButton(args.getString(POSITIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Looked up at click time, so a target or activity re-created since the dialog
                    // was shown is the one notified.
                    MyAlertDialogFragmentListener listener = getListener();
                    if (listener != null) {
                        listener.onPositiveClick(id);
                    }
                }
            });
        }
        if (args.getString(NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(NEGATIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyAlertDialogFragmentListener listener = getListener();
                    if (listener != null) {
                        listener.onNegativeClick(id);
                    }
                }
            });
        }
        return builder.create();
    }

    private MyAlertDialogFragmentListener getListener() {
        // If a target is set but does not implement the listener, the result is null and the
        // activity is not tried.
        Object answering = getTargetFragment() != null ? getTargetFragment() : getActivity();
        return answering instanceof MyAlertDialogFragmentListener ? (MyAlertDialogFragmentListener) answering : null;
    }

    public interface MyAlertDialogFragmentListener {
        void onPositiveClick(int id);

        void onNegativeClick(int id);
    }
}
