package com.nordenia.stencil.lib.ui.dynamiccatalogs;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;

/**
 * Tablet panel that names the party whose carts are listed. A tap leaves the party and lists all
 * the buyer's carts again.
 */
public class Party {

    private final TextView mPartyName;
    private Cart mCart;
    private DynamicCatalogListFragment.RefreshCartListContentListener refreshCartsListListener;

    public Party(Context context, RelativeLayout container) {
        View.inflate(context, R.layout.stencil__view_party, container);
        mPartyName = (TextView) container.findViewById(R.id.stencil__party_name);
        mPartyName.setVisibility(View.GONE);
        mPartyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCart != null) {
                    mCart.setPartyId(null);
                }
                mPartyName.setVisibility(View.GONE);
                if (refreshCartsListListener != null) {
                    refreshCartsListListener.refreshCartList();
                }
            }
        });
    }

    public void setRefreshCartsListListener(DynamicCatalogListFragment.RefreshCartListContentListener listener) {
        this.refreshCartsListListener = listener;
    }

    public void setCart(Cart cart) {
        this.mCart = cart;
    }

    /**
     * Shows the name of the party with the given id among the loaded PartyQuery rows.
     */
    void showParty(Cursor parties, String partyId) {
        mPartyName.setVisibility(View.GONE);
        parties.moveToPosition(-1);
        while (partyId != null && parties.moveToNext()) {
            if (partyId.equals(String.valueOf(parties.getLong(1)))) {
                mPartyName.setText(parties.getString(4));
                mPartyName.setVisibility(View.VISIBLE);
            }
        }
    }
}
