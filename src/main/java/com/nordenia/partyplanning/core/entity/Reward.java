package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;

/**
 * A reward redeemed in an order.
 */
public class Reward {

    @Expose
    public String RewardId;
    @Expose
    public double Amount;
}
