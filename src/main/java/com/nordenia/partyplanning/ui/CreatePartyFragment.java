/*
 * Edits a party and saves it as a new row of the parties table. onViewCreated finds the ten form
 * fields, requires a party name and a host first name, and marks the party unsynchronized when the
 * arguments ask for an offline party. The PartyInfoInterface methods let a caller fill, read, lock
 * and clear the form. They all work on the single data object, which getData updates from the
 * fields and onClick then stores.
 */
package com.nordenia.partyplanning.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.partyplanning.core.entity.Consumer;
import com.nordenia.partyplanning.core.entity.PartyPojo;
import com.nordenia.partyplanning.core.interfaces.PartyInfoInterface;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.widget.DialogError;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;
import com.nordenia.stencil.lib.ui.widget.validator.EmptyValidator;

/**
 * The party form: name, date, times, host and address. Save writes the party as a row of the parties
 * table (state 0, unsynchronized) and goes back to the list.
 */
public class CreatePartyFragment extends BaseFragment implements PartyInfoInterface, View.OnClickListener {

    /**
     * Injected, then asked on save for the current profile's subscriber id.
     */
    @Inject
    private MobileLibraryManager mobileLibraryManager;

    private PopupEditText name, date, startTime, endTime, hostFirstName, hostLastName, address1, city, state, zip;
    /**
     * The one party object the form reads into and writes from; setData and clearFields replace
     * it.
     */
    private PartyPojo data = new PartyPojo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.party_planning__fragment_create_party, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarCustomizationUtil.makeActionBar(getString(R.string.party_planning__new_party), getActivity());
        name = (PopupEditText) view.findViewById(R.id.partyplanning__party_name);
        date = (PopupEditText) view.findViewById(R.id.partyplanning__party_date);
        startTime = (PopupEditText) view.findViewById(R.id.partyplanning__party_start);
        endTime = (PopupEditText) view.findViewById(R.id.partyplanning__party_end);
        hostFirstName = (PopupEditText) view.findViewById(R.id.partyplanning__host_firstname);
        hostLastName = (PopupEditText) view.findViewById(R.id.partyplanning__host_lastname);
        address1 = (PopupEditText) view.findViewById(R.id.partyplanning__party_address1);
        city = (PopupEditText) view.findViewById(R.id.partyplanning__party_city);
        state = (PopupEditText) view.findViewById(R.id.partyplanning__party_state);
        zip = (PopupEditText) view.findViewById(R.id.partyplanning__party_zip);
        name.setValidator(new EmptyValidator(getResources(), R.string.party_planning__party_name_required));
        hostFirstName.setValidator(new EmptyValidator(getResources(), R.string.party_planning__host_required));
        ((Button) view.findViewById(R.id.partyplanning__save_party)).setOnClickListener(this);
        // Missing arguments or a missing flag leave the state as the new PartyPojo has it.
        if (getArguments() != null && getArguments().getBoolean("isOfflineParty", false)) {
            setOfflineParty();
        }
    }

    @Override
    public void onClick(View view) {
        // check(true) decides; when it fails, nothing is read or saved.
        if (!check(true)) {
            return;
        }
        PartyPojo party = getData();
        try {
            ContentValues values = new ContentValues();
            // The clock in milliseconds serves as both the party id and the creation date, and the
            // id is also written into the JSON.
            long partyId = System.currentTimeMillis();
            party.PartyId = String.valueOf(partyId);
            values.put("party_id", partyId);
            values.put("subscriber_id", mobileLibraryManager.getProfileService().getCurrentProfile().subscriberId);
            values.put("state", party.state);
            values.put("name", party.PartyName);
            // Host is never null here, since getData creates one; the names "Ann" and "Lee" give
            // "Ann Lee".
            values.put("host", party.Host.FirstName + " " + party.Host.LastName);
            // The whole party, now carrying its id, is stored as JSON next to the columns.
            values.put("json_data", gson.toJson(party));
            values.put("creation_date", partyId);
            getActivity().getContentResolver().insert(new StencilContentUri(getActivity()).getPartiesUri(), values);
            // After the insert, the form leaves by popping the back stack.
            getFragmentManager().popBackStack();
        } catch (LeapException e) {
            // On a LeapException the form stays open and an error dialog shows the message.
            DialogError.newInstance(getActivity(), e.getMessage());
        }
    }

    @Override
    public void setOfflineParty() {
        data.state = PartyPojo.UNSYNCHRONIZED;
    }

    @Override
    public void editableField(boolean isEditable) {
        // Covers all ten fields; the save button keeps its state.
        for (PopupEditText field : new PopupEditText[]{name, date, startTime, endTime, hostFirstName, hostLastName, address1, city, state, zip}) {
            field.setEnabled(isEditable);
        }
    }

    @Override
    public void setData(PartyPojo data) {
        this.data = data;
        name.setText(data.PartyName);
        date.setText(data.PartyDate);
        startTime.setText(data.StartTime);
        endTime.setText(data.EndTime);
        // The host and address fields are filled only when present, so a null leaves their old
        // text.
        if (data.Host != null) {
            fillHost(data.Host);
        }
        if (data.PartyAddress != null) {
            fillShipAddress(data.PartyAddress);
        }
    }

    @Override
    public PartyPojo getData() {
        // Writes straight into the held object and returns that same instance, so the caller and
        // this form share it.
        data.PartyName = name.getText().toString();
        data.PartyDate = date.getText().toString();
        data.StartTime = startTime.getText().toString();
        data.EndTime = endTime.getText().toString();
        if (data.Host == null) {
            data.Host = new Consumer();
        }
        // After fillHost, this overwrites the names on the Consumer the caller passed in.
        data.Host.FirstName = hostFirstName.getText().toString();
        data.Host.LastName = hostLastName.getText().toString();
        Address address = Address.createEmpty();
        address.Address1 = address1.getText().toString();
        address.City = city.getText().toString();
        address.State = state.getText().toString();
        address.Zip = zip.getText().toString();
        // One Address is shared by the party address, the ship address and, with
        // sameBillingAddress, the bill address; otherwise BillAddress keeps what fillBillAddress
        // set.
        data.PartyAddress = address;
        data.ShipAddress = address;
        if (data.sameBillingAddress) {
            data.BillAddress = address;
        }
        // Only a negative state is turned into UNSYNCHRONIZED; other states stay.
        if (data.state < 0) {
            data.state = PartyPojo.UNSYNCHRONIZED;
        }
        return data;
    }

    @Override
    public void fillHost(Consumer host) {
        // Keeps the passed Consumer itself, not a copy.
        data.Host = host;
        hostFirstName.setText(host.FirstName);
        hostLastName.setText(host.LastName);
    }

    @Override
    public void fillBillAddress(Address billAddress) {
        // Only stored; getData overwrites it when sameBillingAddress is true.
        data.BillAddress = billAddress;
    }

    @Override
    public void fillShipAddress(Address shipAddress) {
        // Only the form fields change; data.PartyAddress is set from them in getData.
        address1.setText(shipAddress.Address1);
        city.setText(shipAddress.City);
        state.setText(shipAddress.State);
        zip.setText(shipAddress.Zip);
    }

    @Override
    public void clearFields(boolean isOfflineParty) {
        // A fresh object drops the old host, bill address and state.
        data = new PartyPojo();
        for (PopupEditText field : new PopupEditText[]{name, date, startTime, endTime, hostFirstName, hostLastName, address1, city, state, zip}) {
            field.setText("");
        }
        if (isOfflineParty) {
            // Marks the new object unsynchronized again, since the reset dropped that state.
            setOfflineParty();
        }
    }
}
