package com.nordenia.stencil.app;

import android.support.v4.app.Fragment;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.share.ui.ShareAppFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;

/**
 * Opens the share menu (Facebook or the address book); no badge count.
 */
public class ShareMenuItem extends FragmentMenuItem {

    public ShareMenuItem() {
        super(R.drawable.ic_share, R.drawable.ic_share_on, R.string.stencil__item_share, "Share");
    }

    @Override
    protected Fragment newFragment(MainActivity act) {
        return new ShareAppFragment();
    }
}
