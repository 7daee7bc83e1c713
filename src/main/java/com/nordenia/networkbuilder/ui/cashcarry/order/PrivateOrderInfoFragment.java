package com.nordenia.networkbuilder.ui.cashcarry.order;

import android.os.Bundle;

import com.nordenia.networkbuilder.ui.myorder.MyOrderInfoFragment;

/**
 * First step of the cash & carry order of a member: the member order's customer step at the
 * member price; then the same products, summary and submit.
 */
public class PrivateOrderInfoFragment extends MyOrderInfoFragment {

    public PrivateOrderInfoFragment() {
        Bundle args = new Bundle();
        args.putString("MemberType", "Promoter");
        setArguments(args);
    }
}
