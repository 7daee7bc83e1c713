/*
 * Lists the carts stored for one party, read from the carts content provider, and lets the user
 * add a cart or open one for checkout. The party id, status and name come from the fragment
 * arguments in onViewCreated. loadCarts fills the list, along with a parallel list of cart ids
 * that onItemClick uses to map a tapped row back to its cart. Creating a cart goes through
 * CreateCartDialogFragment, whose callback reloads the list.
 */
package com.nordenia.partyplanning.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.nordenia.dsa.ui.dynamiccatalogs.CreateCartDialogFragment;
import com.nordenia.partyplanning.core.checkout.CheckOutCartFragment;
import com.nordenia.partyplanning.core.checkout.JsonExtraData;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.Cart;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.CartItem;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartsQuery;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The carts of one party: a new cart for the party, and a tap on a cart opens its checkout.
 */
public class PartyCardsOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, Cart.OnCartCreatedListener {

    private long partyId;
    private int partyStatus;
    private ListView cartsList;
    /**
     * Cart ids in the same order as the list rows, so a row position indexes this list; each
     * loadCarts rebuilds it.
     */
    private final List<String> cartIds = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.party_planning__fragment_party_carts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        partyId = getArguments().getLong("Party_ID");
        partyStatus = getArguments().getInt("Party_Status");
        ActionBarCustomizationUtil.makeActionBar(getArguments().getString("Party_Name"), getActivity());
        cartsList = (ListView) view.findViewById(R.id.partyplanning__party_carts);
        cartsList.setOnItemClickListener(this);
        Button newCart = (Button) view.findViewById(R.id.partyplanning__party_new_cart);
        // A closed party takes no new cart.
        newCart.setEnabled(partyStatus != PartyPartiesOrdersFragment.STATUS_CLOSE);
        newCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateCartDialogFragment dialog = new CreateCartDialogFragment();
                Bundle args = new Bundle();
                // The dialog gets the buyer types, the party id as a string and the status, so the
                // new cart belongs to this party.
                args.putString(CreateCartDialogFragment.EXTRA_TYPE_BUYER, getString(R.string.party_planning__buyer_types));
                args.putString(CreateCartDialogFragment.EXTRA_PARTY_ID, String.valueOf(partyId));
                args.putInt(CreateCartDialogFragment.EXTRA_PARTY_STATE, partyStatus);
                dialog.setArguments(args);
                // With this fragment as listener, OnCartCreated reloads the list once the cart is
                // made.
                dialog.setOnCartCreatedListener(PartyCardsOrderFragment.this);
                dialog.show(getFragmentManager(), "newCart");
            }
        });
        loadCarts();
    }

    private void loadCarts() {
        List<String> labels = new ArrayList<String>();
        // Cleared along with the fresh labels so ids and rows stay aligned after a reload.
        cartIds.clear();
        // Only this party's carts, sorted by name; column 1 is kept as the cart id, and columns 3
        // and 4 form the row text.
        Cursor c = new ContentUriCarts(getActivity()).query(CartsQuery.PROJECTION, "party_id=?",
                new String[]{String.valueOf(partyId)}, "name ASC");
        // A null cursor leaves the list empty.
        if (c != null) {
            while (c.moveToNext()) {
                cartIds.add(c.getString(1));
                labels.add(c.getString(3) + "  " + getString(R.string.stencil__currency_symbol) + " " + c.getString(4));
            }
            // Closed here since the rows have already been copied into the two lists.
            c.close();
        }
        cartsList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_dropdown_1_line, labels));
    }

    @Override
    public void OnCartCreated(CartItem cartItem) {
        loadCarts();
    }

    /** Opens the cart's checkout, resuming its saved checkout data when there is some. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This lookup holds because the last loadCarts filled cartIds in row order.
        String cartId = cartIds.get(position);
        ContentUriCarts carts = new ContentUriCarts(getActivity());
        String jsonData = carts.getExtraData(cartId);
        // Saved checkout data is resumed as is; otherwise the checkout starts from JSON built from
        // the cart's items, the party id and the cart id.
        if (jsonData == null) {
            jsonData = JsonExtraData.getJsonItems(carts.getCartItems(cartId), String.valueOf(partyId), cartId);
        }
        Bundle extras = new Bundle();
        extras.putString(CheckOutCartFragment.EXTRA_DATA, jsonData);
        // Marks the checkout as opened from a party cart, not from the catalog.
        extras.putBoolean(CheckOutCartFragment.EXTRA_FROM_CATALOG, false);
        CheckOutCartFragment.viewCheckOutCart(getActivity(), extras);
    }
}
