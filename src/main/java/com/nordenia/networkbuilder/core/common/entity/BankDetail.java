/*
 * Holds a bank account number, holder name and routing value for Gson.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

public class BankDetail {

    @Expose
    public String Account;

    @Expose
    public String Name;

    @Expose
    public String Routing;
}
