package com.nordenia.networkbuilder.core.myorder.entity;

/**
 * The order a cash & carry flow submits; the same body as the party planning order.
 */
public class SubmitOrder extends com.nordenia.partyplanning.core.entity.SubmitOrder {
}
