package com.nordenia.networkbuilder.core.cashcarry;

import android.content.Context;

import com.nordenia.networkbuilder.core.myorder.MyOrderNavegationManager;

/**
 * The cash & carry order of a member: the member order steps, started from a cart.
 */
public class PrivateOrderNavegationManager extends MyOrderNavegationManager {

    public PrivateOrderNavegationManager(Context context) {
        super(context);
    }
}
