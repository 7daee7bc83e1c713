/*
 * Binds the member order customer screen, with name, email, phone and the shipping and billing
 * address fields, to a SubmitOrder and a member search request. onViewCreated must run first.
 * fillAddress must run before getSubmitOrder or the address getters, because they read the Address
 * snapshots it takes, not the live fields. The Consumer held here is either a fresh one or the one
 * passed to fillConsumer, and getSubmitOrder writes the typed values into it.
 */
package com.nordenia.networkbuilder.core.myorder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.ui.widget.AddressFields;
import com.nordenia.networkbuilder.util.Utils;
import com.nordenia.partyplanning.core.enroll.entity.ZipBlock;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.partyplanning.core.entity.SubmitOrder;
import com.nordenia.stencil.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer form of layout layout_myorder_shippig_information. The order is placed by the
 * signed-in member (CorporateId) at the price of the member type.
 */
public class MyOrderPersonalInformation implements MyOrderPersonalInformationInterface {

    @Inject
    private MobileLibraryManager mobileLibraryManager;

    /**
     * Kept so that later calls can look up the signed-in member id.
     */
    private Context context;
    private TextView firstName, lastName, email, phone;
    private AddressFields shipFields, billFields;
    /**
     * Null until fillAddress runs; these are snapshots and do not follow later typing.
     */
    private Address shipAddress, billAddress;
    /**
     * Replaced by fillConsumer and clearAllField; its MemberId goes into the member search.
     */
    private Consumer customer = new Consumer();
    private String memberType;

    @Override
    public void onViewCreated(View view, String memberType) {
        this.memberType = memberType;
        context = view.getContext();
        firstName = (TextView) view.findViewById(R.id.networkbuilder__myorder_first_name);
        lastName = (TextView) view.findViewById(R.id.networkbuilder__myorder_last_name);
        email = (TextView) view.findViewById(R.id.networkbuilder__myorder_email);
        phone = (TextView) view.findViewById(R.id.networkbuilder__myorder_phone);
        shipFields = new AddressFields(view.findViewById(R.id.networkbuilder__myorder_ship_address));
        billFields = new AddressFields(view.findViewById(R.id.networkbuilder__myorder_bill_address));
        // Only the two names are marked required here; email and phone are not.
        AddressFields.require(firstName, lastName);
    }

    @Override
    public void fillAddress() {
        shipAddress = shipFields.get();
        billAddress = billFields.get();
    }

    @Override
    public SubmitOrder getSubmitOrder(SubmitOrder submitOrder) {
        customer.FirstName = firstName.getText().toString();
        customer.LastName = lastName.getText().toString();
        customer.Email = email.getText().toString();
        customer.Phone = phone.getText().toString();
        // The customer and the order share the same Address objects, and both are null if
        // fillAddress has not run.
        customer.ShipAddress = shipAddress;
        customer.BillAddress = billAddress;
        submitOrder.Customer = customer;
        submitOrder.ShipAddress = shipAddress;
        submitOrder.BillAddress = billAddress;
        // The order is always placed under the signed-in member, whoever the customer is.
        submitOrder.CorporateId = Utils.getCurrentMemberId(context, mobileLibraryManager);
        submitOrder.PriceType = memberType;
        return submitOrder;
    }

    @Override
    public Address getShippingAddress() {
        return shipAddress;
    }

    @Override
    public Address getBillingAddress() {
        return billAddress;
    }

    @Override
    public String getBillingZip() {
        return billFields.getZip();
    }

    @Override
    public String getShippingZip() {
        return shipFields.getZip();
    }

    @Override
    public void clearBillingZip() {
        billFields.clearZip();
    }

    @Override
    public void clearShippingZip() {
        shipFields.clearZip();
    }

    @Override
    public void clearAllField() {
        // A fresh Consumer drops any picked member's id, so the next search no longer carries it.
        // The address snapshots stay until fillAddress runs again.
        customer = new Consumer();
        firstName.setText("");
        lastName.setText("");
        email.setText("");
        phone.setText("");
        shipFields.clear();
        billFields.clear();
    }

    /**
     * The member search by the typed names, email and phone; with none typed, the signed-in
     * member.
     */
    @Override
    public String getSearchMemberJson() throws JSONException {
        JSONObject memberJS = new JSONObject();
        memberJS.put("CorporateId", Utils.getCurrentMemberId(context, mobileLibraryManager));
        memberJS.put("MemberType", "Customer");
        // Taken from the held customer: after fillConsumer it is the picked consumer's id. If it
        // is null, JSONObject.put leaves the key out.
        memberJS.put("MemberId", customer.MemberId);
        // The typed text is sent as it is, "" when the field is empty.
        memberJS.put("FirstName", firstName.getText().toString());
        memberJS.put("LastName", lastName.getText().toString());
        memberJS.put("Email", email.getText().toString());
        memberJS.put("Phone", phone.getText().toString());
        return memberJS.toString();
    }

    @Override
    public void fillConsumer(Consumer consumer) {
        // The consumer is held by reference, not copied, so getSubmitOrder later writes into the
        // caller's object. Its addresses are not put on screen here.
        customer = consumer;
        firstName.setText(consumer.FirstName);
        lastName.setText(consumer.LastName);
        email.setText(consumer.Email);
        phone.setText(consumer.Phone);
    }

    @Override
    public void fillBillAddress(Address address) {
        billFields.fill(address);
    }

    @Override
    public void fillShipAddress(Address address) {
        shipFields.fill(address);
    }

    @Override
    public void fillData(SubmitOrder submitOrder) {
        // Without a Customer, the typed fields stay as they are, while both address fields are
        // still filled. fillAddress is needed afterwards to take fresh snapshots.
        if (submitOrder.Customer != null) {
            fillConsumer(submitOrder.Customer);
        }
        shipFields.fill(submitOrder.ShipAddress);
        billFields.fill(submitOrder.BillAddress);
    }

    @Override
    public void setBillingZipBlockData(ZipBlock zipBlock) {
        billFields.setZipBlock(zipBlock);
    }

    @Override
    public void setShippingZipBlockData(ZipBlock zipBlock) {
        shipFields.setZipBlock(zipBlock);
    }
}
