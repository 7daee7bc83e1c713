/*
 * Shows the adapter's rows as an AlertDialog list and reports to one listener both the tapped row
 * and every closing of the dialog.
 */
package com.nordenia.networkbuilder.ui.cashcarry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;

/**
 * A list of options to pick one from; the listener gets the picked position and the dismissal.
 */
public class StateSelectionDialogFragment extends DialogFragment {

    public interface OnStateSelectedListener {
        void notifyStateSelection(int position);

        void notifyDismiss();
    }

    private ListAdapter adapter;
    private OnStateSelectedListener listener;

    /**
     * The adapter and the listener go into plain fields, not into the arguments bundle; this
     * factory is the only shown way to set them.
     */
    public static StateSelectionDialogFragment newInstance(ListAdapter adapter, OnStateSelectedListener listener) {
        StateSelectionDialogFragment fragment = new StateSelectionDialogFragment();
        fragment.adapter = adapter;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the adapter position of the tapped row; a tap on a plain list
                        // row also closes the dialog, so notifyDismiss follows this call.
                        listener.notifyStateSelection(which);
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached however the dialog closes (a row tap, back, or a touch outside), after the
        // superclass has done its own dismissal work.
        listener.notifyDismiss();
    }
}
