/*
 * Binds the card and billing fields of the enrollment payment screen, checks the typed card, and
 * builds from it either a tokenisation request or the enrollment payload. onViewCreated must run
 * first, because every other method reads the views it finds. The card number is masked with
 * asterisks, and a watcher on it is handed the whole view. setTotalAmount stores the amount that
 * getSubmitEnrollJson later puts on the card, so it should come before the payload is built.
 */
package com.nordenia.networkbuilder.core.enroll;

import android.view.View;
import android.widget.TextView;

import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.core.common.entity.Card;
import com.nordenia.networkbuilder.core.common.entity.Payment;
import com.nordenia.networkbuilder.core.enroll.entity.SubmitEnroll;
import com.nordenia.networkbuilder.core.propay.entity.PropayRequest;
import com.nordenia.networkbuilder.ui.validators.CreditCardsNumberWatcher;
import com.nordenia.networkbuilder.ui.widget.AddressFields;
import com.nordenia.networkbuilder.ui.widget.AsteriskCardPasswordTransformationMethod;
import com.nordenia.partyplanning.core.enroll.entity.ZipBlock;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.util.CreditCardUtils;

import java.text.NumberFormat;

/**
 * The card and billing form of layout stencil__fragment_enroll_payment; the brand of a valid card
 * number lights up.
 */
public class EnrollPaymentInformation implements EnrollPaymentInformationInterface {

    /**
     * These stay null until onViewCreated, and any other method called before it fails on them.
     */
    private TextView number, month, year, cvv, nameOnCard, total;
    private AddressFields billAddress;
    /**
     * Stays 0 until setTotalAmount; the payload copies it into card.Amount.
     */
    private double totalAmount;

    @Override
    public void onViewCreated(View view, boolean isTablet) {
        number = (TextView) view.findViewById(R.id.networkbuilder__payment_card_number);
        month = (TextView) view.findViewById(R.id.networkbuilder__payment_card_month);
        year = (TextView) view.findViewById(R.id.networkbuilder__payment_card_year);
        cvv = (TextView) view.findViewById(R.id.networkbuilder__payment_card_cvv);
        nameOnCard = (TextView) view.findViewById(R.id.networkbuilder__payment_card_name);
        total = (TextView) view.findViewById(R.id.networkbuilder__payment_total);
        billAddress = new AddressFields(view.findViewById(R.id.networkbuilder__payment_bill_address));
        number.setTransformationMethod(new AsteriskCardPasswordTransformationMethod());
        // The watcher gets the whole view, not just the number field.
        number.addTextChangedListener(new CreditCardsNumberWatcher(view));
    }

    /**
     * A valid card number, a month 1-12, a four-digit year and a CVV of three or four digits;
     * the first wrong field gets an error.
     */
    @Override
    public boolean validateCard() {
        // All fields share one error text. Checks stop at the first failure, so each call flags at
        // most one field.
        String error = number.getContext().getString(R.string.networkbuilder__payment_invalid);
        if (!CreditCardUtils.isValidCardNumber(number.getText().toString())) {
            number.setError(error);
            return false;
        }
        // matches() must cover the whole text, so "1" to "9", "01" to "09" and "10" to "12" pass,
        // while "0", "00" and "13" fail.
        if (!month.getText().toString().matches("0?[1-9]|1[0-2]")) {
            month.setError(error);
            return false;
        }
        // Only the format is checked, not the range: any four digits pass, "0000" included.
        if (!year.getText().toString().matches("\\d{4}")) {
            year.setError(error);
            return false;
        }
        // "12" fails, while "123" and "1234" pass.
        if (!cvv.getText().toString().matches("\\d{3,4}")) {
            cvv.setError(error);
            return false;
        }
        return true;
    }

    /**
     * The tokenised card (only its last digits) or, without a token, the card itself, billed to
     * the billing address for the total amount.
     */
    @Override
    public Object getSubmitEnrollJson(SubmitEnroll submitEnroll, Payment payment, Card card) {
        String cardNumber = number.getText().toString();
        // A fresh Card has no Token, so the raw number and CVV are copied into it.
        if (card == null) {
            card = new Card();
        }
        // When a token is present, the raw number and CVV stay out of the card.
        if (card.Token == null) {
            card.Number = cardNumber;
            card.CVV = cvv.getText().toString();
        }
        // Keeps the last four characters, e.g. "4111111111111111" gives "1111". Math.max stops a
        // negative start, so a shorter text like "123" is kept whole.
        card.NumberMasked = cardNumber.substring(Math.max(0, cardNumber.length() - 4));
        card.ExpirationMonth = month.getText().toString();
        card.ExpirationYear = year.getText().toString();
        card.NameOnCard = nameOnCard.getText().toString();
        card.Address_2 = billAddress.get();
        card.Amount = totalAmount;
        // The old cards are dropped, so the payment carries exactly this one card.
        payment.Cards.clear();
        payment.Cards.add(card);
        submitEnroll.Payment = payment;
        // The consultant and the card now share one Address object, so a change through either
        // shows in both.
        submitEnroll.Consultant.BillAddress = card.Address_2;
        return submitEnroll;
    }

    @Override
    public String getBillingZip() {
        return billAddress.getZip();
    }

    @Override
    public void clearBillingZip() {
        billAddress.clearZip();
    }

    @Override
    public void setBillingZipBlockData(ZipBlock zipBlock) {
        billAddress.setZipBlock(zipBlock);
    }

    @Override
    public void fillBillAddress(Address address) {
        billAddress.fill(address);
    }

    @Override
    public void setTotalAmount(double total) {
        // Formatted as currency for the default locale, e.g. 49.5 becomes "$49.50" in a US locale.
        totalAmount = total;
        this.total.setText(NumberFormat.getCurrencyInstance().format(total));
    }

    @Override
    public PropayRequest getPropayRequest() {
        // Copies the raw text without validation. Address1 is the only street line sent; Address2
        // and County are left out.
        PropayRequest request = new PropayRequest();
        Address address = billAddress.get();
        request.cardNumber = number.getText().toString();
        request.expMonth = month.getText().toString();
        request.expYear = year.getText().toString();
        request.cvv = cvv.getText().toString();
        request.nameOnCard = nameOnCard.getText().toString();
        request.address1 = address.Address1;
        request.city = address.City;
        request.state = address.State;
        request.zip = address.Zip;
        request.country = address.Country;
        return request;
    }
}
