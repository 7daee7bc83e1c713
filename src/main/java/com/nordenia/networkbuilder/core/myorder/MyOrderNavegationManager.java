package com.nordenia.networkbuilder.core.myorder;

import android.content.Context;

import com.nordenia.networkbuilder.core.common.NavegationManager;
import com.nordenia.stencil.lib.R;

/**
 * Steps of the member order wizard; its state is the order JSON (OrderPojo).
 */
public class MyOrderNavegationManager extends NavegationManager {

    public MyOrderNavegationManager(Context context) {
        super(context, R.array.networkbuilder_myorder_fragments,
                R.array.networkbuilder_myorder_fragments_titles, "networkbuilder_myorder_jsondata");
    }
}
