/*
 * Defines what a party details view must offer: it loads and reads back a PartyPojo, fills the
 * host and the bill and ship address fields separately, toggles editability and clears its fields.
 */
package com.nordenia.partyplanning.core.interfaces;

import android.os.Bundle;
import android.view.View;

import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.partyplanning.core.entity.PartyPojo;

public interface PartyInfoInterface {
    void onViewCreated(View view, Bundle savedInstanceState);
    void setOfflineParty();
    void editableField(boolean isEditable);
    void setData(PartyPojo data);
    PartyPojo getData();
    void fillHost(Consumer data);
    void fillBillAddress(Address billAddress);
    void fillShipAddress(Address shipAddress);
    /**
     * The flag lets clearing behave differently for offline parties and other parties.
     */
    public void clearFields(boolean isOfflineParty);

}
