/*
 * Holds a warning's error, message, code and arguments; Args starts null.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Warning {

    @Expose
    public String Error;

    @Expose
    public String Message;

    @Expose
    public String WarnCode;

    @Expose
    public List<String> Args;

}
