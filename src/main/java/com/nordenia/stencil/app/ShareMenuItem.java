package com.nordenia.stencil.app;

import android.content.Context;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.share.ui.ShareAppFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

/**
 * Opens the share menu (Facebook or the address book); no badge count.
 */
public class ShareMenuItem extends MenuItem {
    private final String ttaTitle = "Share";

    public ShareMenuItem() {
        super(R.layout.stencil__view_menuitem_type2,
                R.drawable.stencil__menu_countbgread,
                R.drawable.stencil__menu_countbgunread,
                R.drawable.ic_menu_selected, 0,
                R.color.stencil__menu_item_text,
                R.color.stencil__white);
        setIcons(R.drawable.ic_share, R.drawable.ic_share_on);
        setTitle(R.string.stencil__item_share);
        setTtaTitle(ttaTitle);
        disableQuantity();
    }

    @Override
    public void click(Context context) {
        MainActivity act = (MainActivity) context;
        act.replaceFragment(new ShareAppFragment());
        getAdapter().notifyDataSetChanged();
    }
}
