package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.ResponseStatus;
import com.nordenia.partyplanning.core.entity.Consumer;

/**
 * The person being enrolled (the person fields of a Consumer, signatures included); in a
 * SubmitEnroll reply also the enroller's names and the status.
 */
public class Consultant extends Consumer {

    @Expose
    public String EnrollerFirstName;
    @Expose
    public String EnrollerLastName;
    @Expose
    public ResponseStatus ResponseStatus;

    public Consultant() {
        Signatures = new Signatures();
    }
}
