/*
 * Binds the text fields of one address form and moves an Address between them and the screen. The
 * constructor looks up the five fields inside the given container, so each included copy of the
 * layout gets its own instance, and marks street, city, state and ZIP as required. fill and get
 * copy a whole address in and out. setZipBlock, clearZip and clear change only parts of it, such
 * as the places that follow a ZIP lookup.
 */
package com.nordenia.networkbuilder.ui.widget;

import android.view.View;
import android.widget.TextView;

import com.nordenia.networkbuilder.core.common.entity.Address;
import com.nordenia.partyplanning.core.enroll.entity.ZipBlock;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;
import com.nordenia.stencil.lib.ui.widget.validator.EmptyValidator;

/**
 * The fields of one address form (layout networkbuilder__address_fields, included once per
 * address); street, city, state and ZIP are required.
 */
public class AddressFields {

    private final TextView address1, city, state, county, zip;

    public AddressFields(View container) {
        address1 = (TextView) container.findViewById(R.id.networkbuilder__address1);
        city = (TextView) container.findViewById(R.id.networkbuilder__address_city);
        state = (TextView) container.findViewById(R.id.networkbuilder__address_state);
        county = (TextView) container.findViewById(R.id.networkbuilder__address_county);
        zip = (TextView) container.findViewById(R.id.networkbuilder__address_zip);
        // County is left out, so it is the only field that may stay empty when the form is
        // checked.
        require(address1, city, state, zip);
    }

    /** Makes the fields required: the form's check refuses them empty. */
    public static void require(TextView... fields) {
        // Each field must be a PopupEditText; any other TextView fails the cast.
        for (TextView field : fields) {
            ((PopupEditText) field).setValidator(new EmptyValidator(field.getResources(),
                    R.string.networkbuilder__required));
        }
    }

    public void fill(Address address) {
        // A null address leaves the fields as they are.
        if (address != null) {
            address1.setText(address.Address1);
            city.setText(address.City);
            state.setText(address.State);
            county.setText(address.County);
            zip.setText(address.Zip);
        }
    }

    /** The address on screen; Country is "USA". */
    public Address get() {
        // Each call builds a new Address from the current text, untrimmed.
        Address address = Address.createEmpty();
        address.Address1 = address1.getText().toString();
        address.City = city.getText().toString();
        address.State = state.getText().toString();
        address.County = county.getText().toString();
        address.Zip = zip.getText().toString();
        address.Country = "USA";
        return address;
    }

    public String getZip() {
        return zip.getText().toString();
    }

    public void setZipBlock(ZipBlock zipBlock) {
        // Street and ZIP keep their text; only the three places derived from the ZIP change.
        city.setText(zipBlock.City);
        state.setText(zipBlock.State);
        county.setText(zipBlock.County);
    }

    public void clearZip() {
        zip.setText("");
        city.setText("");
        state.setText("");
        county.setText("");
    }

    public void clear() {
        address1.setText("");
        clearZip();
    }
}
