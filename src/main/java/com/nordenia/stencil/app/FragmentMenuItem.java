/*
 * Base for drawer rows without a badge. The constructor fixes the shared layout, badge backgrounds
 * and colours, and turns the quantity off. A click asks the subclass for a new screen and swaps it
 * into the main activity.
 */
package com.nordenia.stencil.app;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

/**
 * A drawer row with no badge count that shows its screen in the main activity.
 */
public abstract class FragmentMenuItem extends MenuItem {

    protected FragmentMenuItem(int icon, int iconOn, int title, String ttaTitle) {
        super(R.layout.stencil__view_menuitem_type2,
                R.drawable.stencil__menu_countbgread,
                R.drawable.stencil__menu_countbgunread,
                R.drawable.ic_menu_selected, 0,
                R.color.stencil__menu_item_text,
                R.color.stencil__white);
        setIcons(icon, iconOn);
        setTitle(title);
        setTtaTitle(ttaTitle);
        // Turns the count off for every subclass.
        disableQuantity();
    }

    /** The screen this row opens. */
    protected abstract Fragment newFragment(MainActivity act);

    @Override
    public void click(Context context) {
        // The cast assumes the row is clicked from a MainActivity; any other context fails here
        // with ClassCastException.
        MainActivity act = (MainActivity) context;
        act.replaceFragment(newFragment(act));
        getAdapter().notifyDataSetChanged();
    }
}
