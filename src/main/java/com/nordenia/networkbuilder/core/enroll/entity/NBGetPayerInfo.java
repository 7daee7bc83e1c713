/*
 * Holds a first, last and middle name as strings, any of which may be null.
 */
package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;

/**
 * Request of "NBGetPayerInfo".
 */
public class NBGetPayerInfo {

    @Expose
    public String firstName;

    @Expose
    public String lastName;

    @Expose
    public String middleName;
}
