/*
 * Fills the buyer step of the checkout from the checkout JSON passed in the arguments and writes
 * it back when asked. onViewCreated parses that JSON and prefills the name and ship fields from
 * the stored customer. When there is no customer, it uses the host of the party read from the
 * content provider. validateInfo copies the trimmed fields into the data, sets the flags the base
 * class reads and serializes the result into jsonData for the next step.
 */
package com.nordenia.partyplanning.core.checkout;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.partyplanning.core.entity.PartyPojo;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;

/**
 * First checkout step: the buyer's name and ship address (also the bill address), checked by
 * PPVerifyAddress before the summary. A new order starts from the party's host and address.
 */
public class CheckOutInfoFragment extends BaseFragmentCheckOut {

    /** The price list a party buyer orders at. */
    private static final String PRICE_TYPE = "Customer";

    private final Gson gson = new Gson();
    private CheckOutPojo data;
    private EditText firstName, lastName, address1, city, state, zip;

    public CheckOutInfoFragment() {
        // Set in the constructor, so the flag holds from before the view is created.
        needAddressValidation = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.party_planning__fragment_checkout_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstName = (EditText) view.findViewById(R.id.partyplanning__host_firstname);
        lastName = (EditText) view.findViewById(R.id.partyplanning__host_lastname);
        address1 = (EditText) view.findViewById(R.id.partyplanning__party_address1);
        city = (EditText) view.findViewById(R.id.partyplanning__party_city);
        state = (EditText) view.findViewById(R.id.partyplanning__party_state);
        zip = (EditText) view.findViewById(R.id.partyplanning__party_zip);
        // The arguments must carry the checkout JSON under CheckOutCartFragment.EXTRA_DATA.
        data = gson.fromJson(getArguments().getString(CheckOutCartFragment.EXTRA_DATA), CheckOutPojo.class);
        isEditableOrder = data.editableOrder;
        // A customer already in the data wins; the party host is only a starting point for a new
        // order.
        Consumer customer = data.Customer != null ? data.Customer : partyHost(data.partyId);
        if (customer != null) {
            firstName.setText(customer.FirstName);
            lastName.setText(customer.LastName);
            if (customer.ShipAddress != null) {
                address1.setText(customer.ShipAddress.Address1);
                city.setText(customer.ShipAddress.City);
                state.setText(customer.ShipAddress.State);
                zip.setText(customer.ShipAddress.Zip);
            }
        }
    }

    /** The host of the party, shipping to the party's address; null when the party is not stored. */
    private Consumer partyHost(String partyId) {
        // Reads only the json_data column of the first matching row; a null cursor or no row gives
        // null.
        Cursor c = getActivity().getContentResolver().query(new StencilContentUri(getActivity()).getPartiesUri(),
                new String[]{"json_data"}, "party_id=?", new String[]{partyId}, null);
        PartyPojo party = null;
        if (c != null) {
            if (c.moveToNext()) {
                party = gson.fromJson(c.getString(0), PartyPojo.class);
            }
            c.close();
        }
        if (party == null || party.Host == null) {
            return null;
        }
        // The host's own ship address is replaced with the party's address on this freshly parsed
        // copy.
        party.Host.ShipAddress = party.PartyAddress;
        return party.Host;
    }

    @Override
    public void validateInfo() {
        if (data.Customer == null) {
            data.Customer = new Consumer();
        }
        data.Customer.MemberType = PRICE_TYPE;
        data.Customer.FirstName = firstName.getText().toString().trim();
        data.Customer.LastName = lastName.getText().toString().trim();
        // One Address instance fills all four slots, so the customer's and the order's ship and
        // bill addresses stay equal. County is not set here.
        Address address = Address.createEmpty();
        address.Address1 = address1.getText().toString().trim();
        address.City = city.getText().toString().trim();
        address.State = state.getText().toString().trim();
        address.Zip = zip.getText().toString().trim();
        data.Customer.ShipAddress = address;
        data.Customer.BillAddress = address;
        data.ShipAddress = address;
        data.BillAddress = address;
        // Only the names must be non-empty: "  Ann " trims to "Ann" and passes, while a blank name
        // fails. The address is not checked here.
        isValidInfo = data.Customer.FirstName.length() > 0 && data.Customer.LastName.length() > 0;
        // Serialized after every field change, so jsonData carries the full update.
        jsonData = gson.toJson(data);
    }
}
