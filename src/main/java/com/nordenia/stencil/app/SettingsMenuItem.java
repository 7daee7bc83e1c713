/*
 * Drawer row that opens the settings screen, with the settings icons and title; the inherited
 * click shows a new SettingsFragment.
 */
package com.nordenia.stencil.app;

import android.support.v4.app.Fragment;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.shopfactor.settings.SettingsFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;

/**
 * Opens the shopper's settings (account, payment methods, PIN security); no badge count.
 */
public class SettingsMenuItem extends FragmentMenuItem {

    public SettingsMenuItem() {
        super(R.drawable.stencil__settings, R.drawable.stencil__settings_on, R.string.shopfactor__item_settings, "Settings");
    }

    @Override
    protected Fragment newFragment(MainActivity act) {
        // Built on each click, so the settings screen always starts afresh.
        return new SettingsFragment();
    }
}
