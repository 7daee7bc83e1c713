/*
 * Groups the parts of an enrollment into one object for Gson: the submit and validate requests,
 * the totals, and the initial and autoship product lists. Only @Expose fields take part when Gson
 * is set to require that annotation, so profileDetails is left out. The request, totals and
 * autoship list start as empty instances.
 */
package com.nordenia.networkbuilder.core.cashcarry.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nordenia.networkbuilder.core.common.entity.Product;
import com.nordenia.networkbuilder.core.enroll.entity.SubmitEnroll;
import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.partyplanning.core.entity.ValidateEnrollee;
import com.nordenia.stencil.profiling.core.entity.ProfilingDetail;

import java.util.ArrayList;
import java.util.List;

public class EnrollPojo {

    @Expose
    @SerializedName("SubmitEnroll")
    public SubmitEnroll submitEnroll = new SubmitEnroll();

    /*
     * Validate Enrollee JSON Objects
     */
    @Expose
    @SerializedName("ValidateEnrollee")
    public ValidateEnrollee validateEnrollee = new ValidateEnrollee();

    /*
     * Totals JSON Objects
     */
    @Expose
    @SerializedName("TOTALS")
    public Totals totals = new Totals();

    /**
     * This field has no SerializedName, so its JSON key is the field name itself. It stays null
     * until it is assigned, unlike AutoshipOrderProducts.
     */
    @Expose
    public List<Product> InitialOrderProducts;

    @Expose
    public List<Product> AutoshipOrderProducts = new ArrayList<>();

    //The profile details.
    public ProfilingDetail profileDetails;
}
