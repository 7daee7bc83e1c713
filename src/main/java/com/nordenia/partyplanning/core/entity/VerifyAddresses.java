/*
 * Wraps the addresses so Gson writes them under an "Addresses" key.
 */
package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;

/**
 * Body of "PPVerifyAddress".
 */
public class VerifyAddresses {

    @Expose
    public Addresses Addresses;
}
