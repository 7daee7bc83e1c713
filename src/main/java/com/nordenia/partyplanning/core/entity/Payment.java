package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment of an order: cards and cash.
 */
public class Payment {

    @Expose
    public List<Card> Cards = new ArrayList<Card>();
    @Expose
    public Cash Cash;
}
