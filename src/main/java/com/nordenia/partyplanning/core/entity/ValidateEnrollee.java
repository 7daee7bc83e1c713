/*
 * Enrollment validation payload that pairs the consultant being enrolled with a list of custom
 * data entries. The list starts empty, so it is non-null unless deserialization replaces it.
 */
package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.CustomData;
import com.nordenia.networkbuilder.core.enroll.entity.Consultant;

import java.util.ArrayList;
import java.util.List;

public class ValidateEnrollee {
    @Expose
    public Consultant Consultant;
    @Expose
    public List<CustomData> CustomData = new ArrayList<>();
}
