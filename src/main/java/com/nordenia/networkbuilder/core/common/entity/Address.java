/*
 * A postal address read and written as JSON; implementing Serializable lets Java serialization
 * write it too.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Address implements Serializable {

    @Expose
    public String Address1;

    @Expose
    public String Address2;

    @Expose
    public String City;

    @Expose
    public String State;

    @Expose
    public String County;

    @Expose
    public String Zip;

    @Expose
    public String Country;

    /**
     * The constructor leaves every field null, unlike createEmpty; Gson can build instances
     * through it.
     */
    public Address() {
    }

    /**
     * Every text field starts as "".
     */
    public static Address createEmpty() {
        Address address = new Address();
        address.Address1 = "";
        address.Address2 = "";
        address.City = "";
        address.State = "";
        address.County = "";
        address.Zip = "";
        address.Country = "";
        return address;
    }
}
