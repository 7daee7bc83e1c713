package com.nordenia.stencil.lib.core.catalogs.entity;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The buyer types a product is for, or a cart belongs to, as badges.
 */
public class CustomerTypes {

    /**
     * Replaces the layout's badges with one per type of the '|'-separated discriminator, e.g.
     * "Host|Guest" gives the badges "H" and "G".
     */
    public static void fillBuyerTypeLinearlayout(LinearLayout layout, String discriminator) {
        layout.removeAllViews();
        if (discriminator == null) {
            return;
        }
        for (String type : discriminator.split("[|]")) {
            if (type.trim().length() == 0) {
                continue;
            }
            TextView badge = new TextView(layout.getContext());
            badge.setText(type.trim().substring(0, 1).toUpperCase());
            badge.setContentDescription(type.trim());
            badge.setGravity(Gravity.CENTER);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor("Host".equalsIgnoreCase(type.trim()) ? Color.rgb(0xcc, 0x66, 0x00) : Color.rgb(0x33, 0x66, 0xcc));
            badge.setPadding(8, 2, 8, 2);
            layout.addView(badge);
        }
    }
}
