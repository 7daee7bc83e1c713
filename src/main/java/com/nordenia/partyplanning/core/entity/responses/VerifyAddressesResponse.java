package com.nordenia.partyplanning.core.entity.responses;

import com.google.gson.annotations.Expose;

/**
 * Reply to "PPVerifyAddress": per address a Result, null when the address is valid.
 */
public class VerifyAddressesResponse {

    @Expose
    public Addresses Addresses;

    public static class Addresses {
        @Expose
        public Verified ShipAddress;
        @Expose
        public Verified BillAddress;
    }

    public static class Verified {
        @Expose
        public Result Result;
    }

    public static class Result {
        @Expose
        public String Message;
    }
}
