/*
 * Declares what a checkout form page offers: binding its view, holding a CheckOutPojo through
 * setData and getData, filling the host and address fields, switching editability, and keeping,
 * clearing and resetting its error state.
 */
package com.nordenia.partyplanning.core.checkout;

import android.os.Bundle;
import android.view.View;

import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.core.entity.Consumer;

public interface CheckOutInterface {

    void onViewCreated(View view, Bundle savedInstanceState);

    boolean getShowError();

    void setShowError(boolean error);

    void fillHost(Consumer consumer);

    void fillBillAddress(Address address);

    void fillShipAddress(Address address);

    void setData(CheckOutPojo data);

    void setBooking();

    CheckOutPojo getData();

    void editableField(boolean isEditable);

    void clearFields();

    void clearError();

}
