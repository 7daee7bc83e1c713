package com.nordenia.stencil.app;

import android.support.v4.app.Fragment;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.shopfactor.vcatalogs.VerticalCatalogsFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;

/**
 * Opens the catalog list that can be filtered by affiliate (school); no badge count.
 */
public class AffiliateCatalogsMenuItem extends FragmentMenuItem {

    public AffiliateCatalogsMenuItem() {
        super(R.drawable.ic_home, R.drawable.home_on, R.string.shopfactor__item_affiliate_catalogs, "AffiliateCatalogs");
    }

    @Override
    protected Fragment newFragment(MainActivity act) {
        return VerticalCatalogsFragment.createNewInstance(act.isTablet());
    }
}
