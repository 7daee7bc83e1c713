package com.nordenia.stencil.lib.core.commons.entity;

/**
 * A reward row of the rewards feed; carried as is inside the party totals.
 */
public class Reward {
}
