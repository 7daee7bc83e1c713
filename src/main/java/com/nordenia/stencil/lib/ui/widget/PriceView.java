/*
 * A horizontal layout holding two TextViews filled from a single amount: setPrice turns the double
 * into a string and lets NumberUtils split it, showing the first part as the whole amount and the
 * second as the cents.
 */
package com.nordenia.stencil.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.util.NumberUtils;

/**
 * A price as currency symbol, whole amount and raised cents (layout stencil__view_price).
 */
public class PriceView extends LinearLayout {

    private final TextView price;
    private final TextView cents;

    public PriceView(Context context) {
        this(context, null);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.stencil__view_price, this, true);
        price = (TextView) findViewById(R.id.textViewPriceViewPrice);
        cents = (TextView) findViewById(R.id.textViewPriceViewCents);
    }

    public void setPrice(double amount) {
        // String.valueOf keeps only the digits the double needs, so 12.5 becomes "12.5", not
        // "12.50".
        String[] parts = NumberUtils.getDecimalNumberParts(String.valueOf(amount));
        price.setText(parts[0]);
        cents.setText(parts[1]);
    }
}
