package com.nordenia.stencil.lib.ui.gallery3d;

import android.os.Bundle;

import com.nordenia.stencil.lib.ui.gallery3d.utils.ThreadPool;

import roboguice.activity.RoboFragmentActivity;

/**
 * An activity that shows a stack of page viewers ({@link PhotoPage}) and keeps the top one
 * across a re-creation.
 */
public abstract class AbstractGalleryActivity extends RoboFragmentActivity {
    private StateManager stateManager;

    public synchronized StateManager getStateManager() {
        if (stateManager == null) {
            stateManager = new StateManager(this);
        }
        return stateManager;
    }

    /**
     * The threads the pages are decoded on.
     */
    public abstract ThreadPool getThreadPool();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getStateManager().saveState(outState);
    }
}
