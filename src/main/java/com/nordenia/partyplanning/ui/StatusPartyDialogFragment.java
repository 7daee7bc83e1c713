/*
 * Shows the status legend as an untitled dialog pinned to the window's top end corner. It is
 * pushed down by heightButton pixels so it sits under the button that opened it.
 */
package com.nordenia.partyplanning.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.nordenia.stencil.lib.R;

/**
 * The legend of the four party status icons, shown below the help button.
 */
public class StatusPartyDialogFragment extends DialogFragment {

    public static final String TAG = "StatusPartyDialogFragment";

    /**
     * Stays 0, which places the dialog at the very top, unless setHeightButton runs before the
     * dialog's view is created.
     */
    private int heightButton;

    public static StatusPartyDialogFragment newInstance() {
        return new StatusPartyDialogFragment();
    }

    public void setHeightButton(int heightButton) {
        this.heightButton = heightButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the view is returned, while the dialog's window can still drop its
        // title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.END;
        params.y = heightButton;
        window.setAttributes(params);
        return inflater.inflate(R.layout.party_planning__dialog_status_party, container, false);
    }
}
