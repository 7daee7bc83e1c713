package com.nordenia.partyplanning.core.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.TransDetail;

/**
 * A card of an order's payment: the network builder card with the gateway's capture id.
 */
public class Card extends com.nordenia.networkbuilder.core.common.entity.Card {

    @Expose
    public String CapturedResult;

    /** Text fields start as "", as in the network builder card. */
    public static Card createEmpty() {
        Gson gson = new Gson();
        Card card = gson.fromJson(gson.toJson(com.nordenia.networkbuilder.core.common.entity.Card.createEmpty()), Card.class);
        card.TransDetail = new TransDetail();
        return card;
    }
}
