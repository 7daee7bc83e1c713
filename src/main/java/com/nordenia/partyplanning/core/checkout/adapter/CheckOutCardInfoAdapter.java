/*
 * Shows a given list of cards as plain text rows of their masked numbers. The list is kept by
 * reference, so getCards returns that same object and outside changes appear once the data is
 * refreshed.
 */
package com.nordenia.partyplanning.core.checkout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordenia.partyplanning.core.entity.Card;

import java.util.List;

/**
 * The cards a payment is split over, one row each with the masked number.
 */
public class CheckOutCardInfoAdapter extends BaseAdapter {
    private final Context context;
    private final List<Card> cards;

    public CheckOutCardInfoAdapter(Context context, List<Card> cards) {
        this.context = context;
        this.cards = cards;
    }

    public List<Card> getCards() {
        return cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Card getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when cards move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when it is a TextView, and makes a new one otherwise.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItem(position).NumberMasked);
        return view;
    }
}
