package com.nordenia.partyplanning.core.checkout;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The steps of the party checkout and the checkout data (CheckOutPojo JSON) handed from step to
 * step: the buyer's information, the order summary with its totals, then the payment.
 */
public class CheckOutNavigationManager {
    private static final int STEPS = 3;

    private String jsonData;

    public CheckOutNavigationManager(Context context) {
    }

    /**
     * A new fragment for the step at the 0-based index.
     */
    public Fragment getFragmentPosition(int index) {
        return index == 0 ? new CheckOutInfoFragment()
                : index == 1 ? new CheckOutCartSummaryFragment() : new CheckOutPaymentFragment();
    }

    /**
     * Whether the 1-based position is the last step.
     */
    public boolean isLastFragment(int position) {
        return position >= STEPS;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
