package com.nordenia.networkbuilder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.networkbuilder.util.TotalsHelper;

/**
 * The totals panel of the member order: the order's totals. The screens slide it in and out.
 */
public class MyOrderTotalsView extends TotalsView {

    public MyOrderTotalsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotals(Totals totals) {
        setTotals(totals, TotalsHelper.ORDER);
    }
}
