/*
 * Holds the result of an enrollment calculation parsed from JSON. It carries the consultant, the
 * autoship and initial orders, any warning and the response status, and Gson maps each JSON key to
 * the field with the same capitalized name.
 */
package com.nordenia.partyplanning.core.entity.responses;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.ResponseStatus;
import com.nordenia.networkbuilder.core.common.entity.Warning;
import com.nordenia.networkbuilder.core.enroll.entity.AutoshipOrder;
import com.nordenia.networkbuilder.core.enroll.entity.Consultant;
import com.nordenia.networkbuilder.core.enroll.entity.InitialOrder;

public class CalculateEnrollResponse{

    @Expose
    public Consultant Consultant;

    @Expose
    public AutoshipOrder AutoshipOrder;

    @Expose
    public InitialOrder InitialOrder;

    @Expose
    public Warning Warning;

    @Expose
    public ResponseStatus ResponseStatus;

}
