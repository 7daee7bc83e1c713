package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.core.common.entity.ResponseStatus;

/**
 * The person being enrolled; in a SubmitEnroll reply also the enroller's names and the status.
 */
public class Consultant {

    @Expose
    public String MemberType;
    @Expose
    public String MemberId;
    @Expose
    public String EnrollerID;
    @Expose
    public String SponsorID;
    @Expose
    public String FirstName;
    @Expose
    public String MiddleName;
    @Expose
    public String LastName;
    @Expose
    public String Email;
    @Expose
    public String Phone;
    @Expose
    public String Password;
    @Expose
    public Address ShipAddress;
    @Expose
    public Address BillAddress;
    @Expose
    public Address MailAddress;
    @Expose
    public Signatures Signatures = new Signatures();
    @Expose
    public String EnrollerFirstName;
    @Expose
    public String EnrollerLastName;
    @Expose
    public ResponseStatus ResponseStatus;
}
