/*
 * A string key paired with a string value, read from a reply.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

public class CustomResponse {

    @Expose
    public String Key;

    @Expose
    public String Value;
}
