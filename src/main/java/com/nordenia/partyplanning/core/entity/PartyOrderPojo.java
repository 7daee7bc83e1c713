package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;

/**
 * A party's order data: the party and its host order.
 */
public class PartyOrderPojo {

    @Expose
    public String PartyId;
    @Expose
    public Party party;

    public static class Party {
        @Expose
        public HostOrder HostOrder;
    }
}
