/*
 * A single cash amount, held as a double.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

public class Cash {

    @Expose
    public double Amount;
}
