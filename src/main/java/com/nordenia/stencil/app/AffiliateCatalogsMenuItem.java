package com.nordenia.stencil.app;

import android.content.Context;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.shopfactor.vcatalogs.VerticalCatalogsFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

/**
 * Opens the catalog list that can be filtered by affiliate (school); no badge count.
 */
public class AffiliateCatalogsMenuItem extends MenuItem {
    private final String ttaTitle = "AffiliateCatalogs";

    public AffiliateCatalogsMenuItem() {
        super(R.layout.stencil__view_menuitem_type2,
                R.drawable.stencil__menu_countbgread,
                R.drawable.stencil__menu_countbgunread,
                R.drawable.ic_menu_selected, 0,
                R.color.stencil__menu_item_text,
                R.color.stencil__white);
        setIcons(R.drawable.ic_home, R.drawable.home_on);
        setTitle(R.string.shopfactor__item_affiliate_catalogs);
        setTtaTitle(ttaTitle);
        disableQuantity();
    }

    @Override
    public void click(Context context) {
        MainActivity act = (MainActivity) context;
        act.replaceFragment(VerticalCatalogsFragment.createNewInstance(act.isTablet()));
        getAdapter().notifyDataSetChanged();
    }
}
