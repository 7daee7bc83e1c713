/*
 * One payout choice for a pop-up menu. id is the menu id, and description serves as both the title
 * and the toString text, so the description is what string conversion shows.
 */
package com.nordenia.partyplanning.core.enroll.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.partyplanning.core.checkout.entity.PopUpMenuItem;

public class PayoutMethod extends PopUpMenuItem {

    @Expose
    public String id;
    @Expose
    public String description;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return description;
    }

    @Override
    public String getTitle() {
        return description;
    }
}
