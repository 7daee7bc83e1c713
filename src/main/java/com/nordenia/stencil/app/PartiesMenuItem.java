/*
 * Drawer row that opens the party list: each click builds a new PartyPartiesOrdersFragment, and
 * the inherited click shows it.
 */
package com.nordenia.stencil.app;

import android.support.v4.app.Fragment;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.partyplanning.ui.PartyPartiesOrdersFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;

/**
 * Opens the party list ("My parties"); no badge count.
 */
public class PartiesMenuItem extends FragmentMenuItem {

    public PartiesMenuItem() {
        super(R.drawable.ic_parties, R.drawable.ic_parties_on, R.string.party_planning__orders_my_parties, "Parties");
    }

    @Override
    protected Fragment newFragment(MainActivity act) {
        // A new instance on every click, so no screen state carries over.
        return new PartyPartiesOrdersFragment();
    }
}
