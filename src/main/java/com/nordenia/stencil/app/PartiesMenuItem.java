package com.nordenia.stencil.app;

import android.content.Context;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.partyplanning.ui.PartyPartiesOrdersFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

/**
 * Opens the party list ("My parties"); no badge count.
 */
public class PartiesMenuItem extends MenuItem {
    private final String ttaTitle = "Parties";

    public PartiesMenuItem() {
        super(R.layout.stencil__view_menuitem_type2,
                R.drawable.stencil__menu_countbgread,
                R.drawable.stencil__menu_countbgunread,
                R.drawable.ic_menu_selected, 0,
                R.color.stencil__menu_item_text,
                R.color.stencil__white);
        setIcons(R.drawable.ic_parties, R.drawable.ic_parties_on);
        setTitle(R.string.party_planning__orders_my_parties);
        setTtaTitle(ttaTitle);
        disableQuantity();
    }

    @Override
    public void click(Context context) {
        MainActivity act = (MainActivity) context;
        act.replaceFragment(new PartyPartiesOrdersFragment());
        getAdapter().notifyDataSetChanged();
    }
}
