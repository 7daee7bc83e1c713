package com.nordenia.stencil.lib.buy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.nordenia.stencil.lib.R;

/**
 * Tells the user that the purchase of the app has expired, so the action asked for is not done.
 */
public class PurchaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.stencil__purchase_title)
                .setMessage(R.string.stencil__purchase_expired)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
