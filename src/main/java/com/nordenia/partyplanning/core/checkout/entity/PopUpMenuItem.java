package com.nordenia.partyplanning.core.checkout.entity;

/**
 * An entry of a pop-up menu field (PopupEditAdapter.setPopUpMenu): its id and the title shown.
 */
public abstract class PopUpMenuItem {

    public abstract String getId();

    public abstract String getTitle();
}
