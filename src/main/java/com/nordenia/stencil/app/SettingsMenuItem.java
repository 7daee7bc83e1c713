package com.nordenia.stencil.app;

import android.content.Context;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.shopfactor.settings.SettingsFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

/**
 * Opens the shopper's settings (account, payment methods, PIN security); no badge count.
 */
public class SettingsMenuItem extends MenuItem {
    private final String ttaTitle = "Settings";

    public SettingsMenuItem() {
        super(R.layout.stencil__view_menuitem_type2,
                R.drawable.stencil__menu_countbgread,
                R.drawable.stencil__menu_countbgunread,
                R.drawable.ic_menu_selected, 0,
                R.color.stencil__menu_item_text,
                R.color.stencil__white);
        setIcons(R.drawable.stencil__settings, R.drawable.stencil__settings_on);
        setTitle(R.string.shopfactor__item_settings);
        setTtaTitle(ttaTitle);
        disableQuantity();
    }

    @Override
    public void click(Context context) {
        MainActivity act = (MainActivity) context;
        act.replaceFragment(new SettingsFragment());
        getAdapter().notifyDataSetChanged();
    }
}
