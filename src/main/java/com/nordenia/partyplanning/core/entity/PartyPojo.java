/*
 * A party event with its host, address, schedule, distribution type, billing and shipping
 * addresses, and a state code from the constants below. state starts at -1, a value none of the
 * constants use, until it is set.
 */
package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Address;

import java.util.HashMap;
import java.util.Map;

public class PartyPojo{

    /**
     * Five state codes, 0 through 4. Nothing in this class moves a party between them or checks
     * that state holds one of them.
     */
    public static final int UNSYNCHRONIZED = 0;
    public static final int SYNCHRONIZED = 1;
    public static final int READY_TO_CLOSE = 2;
    public static final int CLOSED = 3;
    public static final int OPEN = 4;

    @Expose
    public String PartyId;
    @Expose
    public String CorporateId;
    @Expose
    public String PartyName;
    @Expose
    public String Description;
    @Expose
    public Address PartyAddress;
    @Expose
    public Consumer Host;
    @Expose
    public String OrgUnit;
    @Expose
    public String PartyType;
    @Expose
    public String StartTime;
    @Expose
    public String EndTime;
    @Expose
    public String PartyDate;
    @Expose
    public String DistributionType;
    @Expose
    public Map<String, String> AdditionalData = new HashMap<>();
    @Expose
    public Address BillAddress;
    @Expose
    public Address ShipAddress;
    @Expose
    public String hostCartId;

    @Expose
    public int state = -1;
    public boolean sameBillingAddress = true;

}
