package com.nordenia.networkbuilder.core.enroll;

import android.view.View;

import com.google.inject.ImplementedBy;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.networkbuilder.core.cashcarry.entity.EnrollPojo;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.core.enroll.entity.Lead;
import com.nordenia.partyplanning.core.enroll.entity.ZipBlock;

/**
 * The form of the enrollment's first step: the enrollee, the mailing and the shipping address.
 */
@ImplementedBy(EnrollPersonalInformation.class)
public interface EnrollPersonalInformationInterface {

    void onViewCreated(View view, String memberType);

    boolean hasValidPassword();

    /** Copies the address fields on screen into the enrollment. */
    void fillAddress();

    EnrollPojo getData() throws LeapException;

    void setData(EnrollPojo data);

    void fillShipAddress(Address address);

    void fillMailAddress(Address address);

    void setLeadData(Lead lead);

    void setMailingZipBlockData(ZipBlock zipBlock);

    void setShippingZipBlockData(ZipBlock zipBlock);

    String getMailingZip();

    String getShippingZip();

    void clearMailingZip();

    void clearShippingZip();

    String getSponsorId();
}
