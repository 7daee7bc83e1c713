package com.nordenia.stencil.lib.ui.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import roboguice.fragment.RoboDialogFragment;

/**
 * Base of the injected dialogs; shows other dialogs above itself only while it can commit.
 */
public abstract class BaseDialogFragment extends RoboDialogFragment {

    private boolean dialogIsVisible;

    @Override
    public void onResume() {
        super.onResume();
        dialogIsVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        dialogIsVisible = false;
    }

    /**
     * Resumed: normal commit. Attached but paused: commitAllowingStateLoss. Detached: dropped.
     */
    protected void showDialogOnTop(DialogFragment dialog) {
        if (getFragmentManager() == null) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction().add(dialog, null);
        if (dialogIsVisible) {
            ft.commit();
        } else {
            ft.commitAllowingStateLoss();
        }
    }
}
