/*
 * Hosts the checkout flow: on a fresh start it stores the cart JSON passed in the intent and shows
 * the first step fragment that CheckoutNavegationManager builds from its resource list.
 */
package com.nordenia.shopfactor.checkout;

import android.os.Bundle;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;

public class CheckoutActivity extends BaseFragmentActivity {


    public static final String EXTRA_CART_JSON = "CART_EXTRAS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopfactor__activity_checkout);

        // Skipped on recreation, where the fragment manager restores the step already shown.
        if (savedInstanceState == null) {
            CheckoutNavegationManager onm = new CheckoutNavegationManager(this);
            onm.setJsonData(getIntent().getExtras().getString(EXTRA_CART_JSON));

            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, onm.next(null), "CheckOut")
                    .commit();
        }
    }
}
