/*
 * Profile of a member or customer as exchanged in JSON: identity and sponsor links, names, three
 * addresses, contact numbers, personal and spouse details, login data, payout and shipping
 * choices, signatures and a bonus account. OptimalPaymentUtils reads MemberId, SponsorID, names,
 * Email and Phone from it for member search, and names and Email for the gateway profile.
 */
package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.networkbuilder.core.enroll.entity.Signatures;

import java.util.HashMap;
import java.util.Map;

public class Consumer {

    @Expose
    public String OrgUnit;
    @Expose
    public String MemberType;
    @Expose
    public String UserName;
    @Expose
    public String MemberId;
    @Expose
    public String EnrollerID;
    @Expose
    public String SponsorID;
    @Expose
    public String Title;
    @Expose
    public String FirstName;
    @Expose
    public String PreferredName;
    @Expose
    public String MiddleName;
    @Expose
    public String LastName;
    @Expose
    public String Company;
    @Expose
    public Address ShipAddress;
    @Expose
    public Address BillAddress;
    @Expose
    public Address MailAddress;
    @Expose
    public String Phone;
    @Expose
    public String Fax;
    @Expose
    public String Mobile;
    @Expose
    public String Phone2;
    @Expose
    public String DateOfBirth;
    @Expose
    public String MaritalStatus;
    @Expose
    public String NIN;
    @Expose
    public String SpouseFirstName;
    @Expose
    public String SpouseMiddleName;
    @Expose
    public String SpouseLastName;
    @Expose
    public String SpouseNIN1;
    @Expose
    public String SpouseNIN2;
    @Expose
    public String Email;
    @Expose
    public String TimeZone;
    @Expose
    public String Password;

    @Expose
    public String Gender;
    @Expose
    public String NIN2;
    @Expose
    public String Locale;
    /**
     * Starts empty rather than null, so callers can add entries without a null check unless
     * deserialization replaces the map.
     */
    @Expose
    public Map<String, String> AdditionalData = new HashMap<>();
    @Expose
    public String PayoutMethod;
    @Expose
    public Signatures Signatures;
    @Expose
    public String ShipMethod;
    @Expose
    public BonusAccount BonusAccount;
}
