/*
 * Gson-mapped account id and balance; a missing balance reads as 0.
 */
package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;

/**
 * A member's bonus account.
 */
public class BonusAccount {

    @Expose
    public String AccountId;
    @Expose
    public double Balance;
}
