/*
 * Holds the same member search result as the consumer variant, but without a response status
 * field.
 */
package com.nordenia.partyplanning.core.entity.responses;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Warning;
import com.nordenia.partyplanning.core.entity.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SearchMemberResponse {

    @Expose
    public List<Consumer> Members = new ArrayList<>();

    @Expose
    public Warning Warning;

    @Expose
    public com.nordenia.partyplanning.core.entity.Error Error;

}
