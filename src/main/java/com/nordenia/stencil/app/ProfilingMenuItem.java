/*
 * Drawer row that opens the user's profiling card; the inherited click shows whatever
 * MyProfilingFragment.newInstance returns.
 */
package com.nordenia.stencil.app;

import android.support.v4.app.Fragment;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.profiling.ui.fragment.MyProfilingFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;

/**
 * Opens the user's profiling card; no badge count.
 */
public class ProfilingMenuItem extends FragmentMenuItem {

    public ProfilingMenuItem() {
        super(R.drawable.ic_profiling, R.drawable.ic_profiling_on, R.string.profiling__menu_item_profiling_type, "Profiling");
    }

    @Override
    protected Fragment newFragment(MainActivity act) {
        // Called on each click, so the card screen is rebuilt every time the row is chosen.
        return MyProfilingFragment.newInstance();
    }
}
