package com.nordenia.networkbuilder.core.enroll;

import android.view.View;

import com.google.inject.ImplementedBy;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.core.common.entity.Card;
import com.nordenia.networkbuilder.core.common.entity.Payment;
import com.nordenia.networkbuilder.core.enroll.entity.SubmitEnroll;
import com.nordenia.networkbuilder.core.propay.entity.PropayRequest;
import com.nordenia.partyplanning.core.enroll.entity.ZipBlock;

/**
 * The form of the enrollment's payment step: the card and the billing address.
 */
@ImplementedBy(EnrollPaymentInformation.class)
public interface EnrollPaymentInformationInterface {

    void onViewCreated(View view, boolean isTablet);

    boolean validateCard();

    /** The enrollment to submit, with the payment and the tokenised card. */
    Object getSubmitEnrollJson(SubmitEnroll submitEnroll, Payment payment, Card card);

    String getBillingZip();

    void clearBillingZip();

    void setBillingZipBlockData(ZipBlock zipBlock);

    void fillBillAddress(Address address);

    void setTotalAmount(double total);

    /** The card to tokenise; called off the UI thread. */
    PropayRequest getPropayRequest();
}
