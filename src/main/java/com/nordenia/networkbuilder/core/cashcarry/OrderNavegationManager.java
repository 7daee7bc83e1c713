package com.nordenia.networkbuilder.core.cashcarry;

import android.content.Context;

import com.nordenia.networkbuilder.core.myorder.MyOrderNavegationManager;

/**
 * The cash & carry order of an anonymous buyer: the member order steps, started from a cart.
 */
public class OrderNavegationManager extends MyOrderNavegationManager {

    public OrderNavegationManager(Context context) {
        super(context);
    }
}
