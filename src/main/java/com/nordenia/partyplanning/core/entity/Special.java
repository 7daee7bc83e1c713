package com.nordenia.partyplanning.core.entity;

/**
 * A special offer line of an order: an order line at the special's price.
 */
public class Special extends OrderItem {
}
