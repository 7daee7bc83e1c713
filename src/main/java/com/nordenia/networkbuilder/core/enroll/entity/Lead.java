/*
 * A lead that can prefill the enrollment form with its names, email, phone and address.
 */
package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Address;

public class Lead {

    @Expose
    public String LeadId;
    @Expose
    public String FirstName;
    @Expose
    public String LastName;
    @Expose
    public String Email;
    @Expose
    public String Phone;
    @Expose
    public Address Address;

    /** The label of the lead in the pick list. */
    @Override
    public String toString() {
        // A null part prints as "null", e.g. FirstName "A" with a null LastName gives "A null".
        return FirstName + " " + LastName;
    }
}
