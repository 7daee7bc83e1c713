package com.nordenia.networkbuilder.core.myorder;

import android.view.View;

import com.google.inject.ImplementedBy;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.partyplanning.core.enroll.entity.ZipBlock;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.partyplanning.core.entity.SubmitOrder;

import org.json.JSONException;

/**
 * The form of the order's first step: the customer, the shipping and the billing address.
 */
@ImplementedBy(MyOrderPersonalInformation.class)
public interface MyOrderPersonalInformationInterface {

    void onViewCreated(View view, String memberType);

    /** Copies the address fields on screen into the addresses. */
    void fillAddress();

    /** Writes the customer, the addresses and the price type into the order. */
    SubmitOrder getSubmitOrder(SubmitOrder submitOrder);

    Address getShippingAddress();

    Address getBillingAddress();

    String getBillingZip();

    String getShippingZip();

    void clearBillingZip();

    void clearShippingZip();

    void clearAllField();

    String getSearchMemberJson() throws JSONException;

    void fillConsumer(Consumer consumer);

    void fillBillAddress(Address address);

    void fillShipAddress(Address address);

    void fillData(SubmitOrder submitOrder);

    void setBillingZipBlockData(ZipBlock zipBlock);

    void setShippingZipBlockData(ZipBlock zipBlock);
}
