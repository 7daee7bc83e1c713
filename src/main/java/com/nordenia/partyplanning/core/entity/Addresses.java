/*
 * Holds the ship and bill addresses sent inside a VerifyAddresses body.
 */
package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Address;

public class Addresses {

    @Expose
    public Address ShipAddress;
    @Expose
    public Address BillAddress;
}
