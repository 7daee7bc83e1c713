/*
 * One string key and value pair, as listed in SubmitEnroll.CustomData.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

public class CustomData {

    @Expose
    public String Key;

    @Expose
    public String Value;
}
