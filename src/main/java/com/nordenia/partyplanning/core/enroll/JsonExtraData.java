/*
 * Wraps an enrollee consultant's shipping and billing addresses in a VerifyAddresses object and
 * serializes it to a JSON string. It uses a default Gson, which ignores @Expose and omits null
 * fields.
 */
package com.nordenia.partyplanning.core.enroll;

import com.google.gson.Gson;
import com.nordenia.networkbuilder.core.cashcarry.entity.EnrollPojo;
import com.nordenia.partyplanning.core.entity.Addresses;
import com.nordenia.partyplanning.core.entity.VerifyAddresses;

public class JsonExtraData {

    public static String getJsonAddress(EnrollPojo data){
        VerifyAddresses verifyAddress;
        Gson gson = new Gson();
        verifyAddress = new VerifyAddresses();
        verifyAddress.Addresses = new Addresses();
        // data.validateEnrollee and its Consultant must be non-null.
        verifyAddress.Addresses.ShipAddress = data.validateEnrollee.Consultant.ShipAddress;
        verifyAddress.Addresses.BillAddress = data.validateEnrollee.Consultant.BillAddress;
        return gson.toJson(verifyAddress);
    }
}
