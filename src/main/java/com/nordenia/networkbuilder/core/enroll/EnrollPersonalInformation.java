/*
 * Binds the enrollee screen to an EnrollPojo. It fills the fields from saved state or a picked
 * lead, and copies them back into the consultant of submitEnroll, which validateEnrollee then
 * shares. onViewCreated must come first: it records the member type, marks the required fields
 * and, when the sponsor field is empty, fills it with the signed-in member's id. setData swaps in
 * the saved pojo, so a later getData writes into that same object and not a new one.
 */
package com.nordenia.networkbuilder.core.enroll;

import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.networkbuilder.core.cashcarry.entity.EnrollPojo;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.core.enroll.entity.Consultant;
import com.nordenia.networkbuilder.core.enroll.entity.Lead;
import com.nordenia.networkbuilder.ui.widget.AddressFields;
import com.nordenia.networkbuilder.util.Utils;
import com.nordenia.partyplanning.core.enroll.entity.ZipBlock;
import com.nordenia.stencil.lib.R;

/**
 * The enrollee's form of layout stencil__fragment_enroll_personal_information. The password is
 * asked only of a "Promoter"; the sponsor is the signed-in member unless another id is typed.
 */
public class EnrollPersonalInformation implements EnrollPersonalInformationInterface {

    /**
     * Guice fills this through field injection, and it must be set before onViewCreated reads it.
     */
    @Inject
    private MobileLibraryManager mobileLibraryManager;

    private TextView firstName, middleName, lastName, email, phone, password, passwordConfirm, sponsorId;
    private AddressFields mailAddress, shipAddress;
    /**
     * A fresh pojo until setData replaces it; getData always returns this same instance.
     */
    private EnrollPojo data = new EnrollPojo();
    private String memberType;

    @Override
    public void onViewCreated(View view, String memberType) {
        this.memberType = memberType;
        firstName = (TextView) view.findViewById(R.id.networkbuilder__enroll_first_name);
        middleName = (TextView) view.findViewById(R.id.networkbuilder__enroll_middle_name);
        lastName = (TextView) view.findViewById(R.id.networkbuilder__enroll_last_name);
        email = (TextView) view.findViewById(R.id.networkbuilder__enroll_email);
        phone = (TextView) view.findViewById(R.id.networkbuilder__enroll_phone);
        password = (TextView) view.findViewById(R.id.networkbuilder__enroll_password);
        passwordConfirm = (TextView) view.findViewById(R.id.networkbuilder__enroll_password_confirm);
        sponsorId = (TextView) view.findViewById(R.id.networkbuilder__enroll_sponsor_id);
        mailAddress = new AddressFields(view.findViewById(R.id.networkbuilder__enroll_mail_address));
        shipAddress = new AddressFields(view.findViewById(R.id.networkbuilder__enroll_ship_address));
        AddressFields.require(firstName, lastName, email, sponsorId);
        // Calling equals on the literal also handles a null member type, which hides the password
        // fields too.
        if (!"Promoter".equals(memberType)) {
            view.findViewById(R.id.networkbuilder__enroll_password_layout).setVisibility(View.GONE);
        }
        // Only an empty field is filled, so a sponsor id already shown is kept.
        if (sponsorId.getText().length() == 0) {
            sponsorId.setText(Utils.getCurrentMemberId(view.getContext(), mobileLibraryManager));
        }
    }

    @Override
    public boolean hasValidPassword() {
        // An empty password fails; otherwise it must match the confirmation exactly, with case
        // counting.
        String text = password.getText().toString();
        return text.length() > 0 && text.equals(passwordConfirm.getText().toString());
    }

    @Override
    public void fillAddress() {
        Consultant consultant = data.submitEnroll.Consultant;
        consultant.MailAddress = mailAddress.get();
        // Billing reuses the mailing Address object, not a copy.
        consultant.BillAddress = consultant.MailAddress;
        consultant.ShipAddress = shipAddress.get();
    }

    @Override
    public EnrollPojo getData() throws LeapException {
        // The addresses are copied first, so the returned consultant holds what is on screen now.
        fillAddress();
        Consultant consultant = data.submitEnroll.Consultant;
        consultant.MemberType = memberType;
        consultant.FirstName = firstName.getText().toString();
        consultant.MiddleName = middleName.getText().toString();
        consultant.LastName = lastName.getText().toString();
        consultant.Email = email.getText().toString();
        consultant.Phone = phone.getText().toString();
        // Read even when the password layout is hidden.
        consultant.Password = password.getText().toString();
        consultant.SponsorID = getSponsorId();
        // The enroller is always set to the sponsor id.
        consultant.EnrollerID = consultant.SponsorID;
        // Both parts of the pojo now point at one Consultant, so later edits show in both.
        data.validateEnrollee.Consultant = consultant;
        return data;
    }

    @Override
    public void setData(EnrollPojo data) {
        this.data = data;
        Consultant consultant = data.submitEnroll.Consultant;
        // The text fields are overwritten only when FirstName is set; the addresses below are
        // filled either way.
        if (consultant.FirstName != null) {
            firstName.setText(consultant.FirstName);
            middleName.setText(consultant.MiddleName);
            lastName.setText(consultant.LastName);
            email.setText(consultant.Email);
            phone.setText(consultant.Phone);
            sponsorId.setText(consultant.SponsorID);
        }
        mailAddress.fill(consultant.MailAddress);
        shipAddress.fill(consultant.ShipAddress);
    }

    @Override
    public void fillShipAddress(Address address) {
        shipAddress.fill(address);
    }

    @Override
    public void fillMailAddress(Address address) {
        mailAddress.fill(address);
    }

    @Override
    public void setLeadData(Lead lead) {
        // Middle name, sponsor and shipping address are left as they are.
        firstName.setText(lead.FirstName);
        lastName.setText(lead.LastName);
        email.setText(lead.Email);
        phone.setText(lead.Phone);
        mailAddress.fill(lead.Address);
    }

    @Override
    public void setMailingZipBlockData(ZipBlock zipBlock) {
        mailAddress.setZipBlock(zipBlock);
    }

    @Override
    public void setShippingZipBlockData(ZipBlock zipBlock) {
        shipAddress.setZipBlock(zipBlock);
    }

    @Override
    public String getMailingZip() {
        return mailAddress.getZip();
    }

    @Override
    public String getShippingZip() {
        return shipAddress.getZip();
    }

    @Override
    public void clearMailingZip() {
        mailAddress.clearZip();
    }

    @Override
    public void clearShippingZip() {
        shipAddress.clearZip();
    }

    @Override
    public String getSponsorId() {
        // The raw field text, untrimmed; it may be "".
        return sponsorId.getText().toString();
    }
}
