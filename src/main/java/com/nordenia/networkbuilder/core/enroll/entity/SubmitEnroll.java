/*
 * Consultant, InitialOrder and the CustomData list start non-null. AutoshipOrder and Payment stay
 * null until set; EnrollPaymentInformation.getSubmitEnrollJson, for example, sets Payment.
 */
package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.CustomData;
import com.nordenia.networkbuilder.core.common.entity.Payment;

import java.util.ArrayList;
import java.util.List;

/**
 * Enrollment sent to CalculateEnroll and SubmitEnroll, and the reply of SubmitEnroll.
 */
public class SubmitEnroll {

    @Expose
    public Consultant Consultant = new Consultant();

    @Expose
    public InitialOrder InitialOrder = new InitialOrder();

    @Expose
    public AutoshipOrder AutoshipOrder;

    @Expose
    public Payment Payment;

    @Expose
    public List<CustomData> CustomData = new ArrayList<CustomData>();
}
