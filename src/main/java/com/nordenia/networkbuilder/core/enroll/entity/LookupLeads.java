/*
 * A list of leads that starts empty, so a reply without Leads leaves it empty, not null.
 */
package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class LookupLeads {

    @Expose
    public List<Lead> Leads = new ArrayList<Lead>();
}
