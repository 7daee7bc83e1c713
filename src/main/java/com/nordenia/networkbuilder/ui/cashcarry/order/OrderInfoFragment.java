package com.nordenia.networkbuilder.ui.cashcarry.order;

import android.os.Bundle;

import com.nordenia.networkbuilder.ui.myorder.MyOrderInfoFragment;

/**
 * First step of the cash & carry order of an anonymous buyer: the member order's customer step at
 * the customer price; then the same products, summary and submit.
 */
public class OrderInfoFragment extends MyOrderInfoFragment {

    public OrderInfoFragment() {
        Bundle args = new Bundle();
        args.putString("MemberType", "Customer");
        setArguments(args);
    }
}
