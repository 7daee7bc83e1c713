package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;

/**
 * The signed documents, each a base64 PNG image.
 */
public class Signatures {

    @Expose
    public String PoliciesProcedures;

    @Expose
    public String TermsConditions;
}
