/*
 * Pairs a brand id with the name shown for it.
 */
package com.nordenia.networkbuilder.core.propay.entity;

import com.google.gson.annotations.Expose;

/**
 * A card brand.
 */
public class TradeMark {

    @Expose
    public String id;
    @Expose
    public String name;
}
