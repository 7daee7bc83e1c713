/*
 * A city, state and county match from a zip lookup. toString returns only the city, so a null City
 * yields null.
 */
package com.nordenia.partyplanning.core.enroll.entity;

import com.google.gson.annotations.Expose;

public class ZipBlock {

    @Expose
    public String City;
    @Expose
    public String State;
    @Expose
    public String County;

    @Override
    public String toString() {
        return City;
    }
}
