package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;

/**
 * Reply to "CalculateEnroll": both orders, each with its status.
 */
public class CalculateEnroll {

    @Expose
    public InitialOrder InitialOrder;

    @Expose
    public AutoshipOrder AutoshipOrder;
}
