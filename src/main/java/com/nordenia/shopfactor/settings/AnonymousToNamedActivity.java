package com.nordenia.shopfactor.settings;

import android.os.Bundle;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;

/**
 * Only inflates its layout, which hosts the account set-up (UpdateAccountFragment).
 */
public class AnonymousToNamedActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shopfactor__activity_anonymous_to_named);
    }

}
