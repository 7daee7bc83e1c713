/*
 * Carries a member search result made of consumers, along with an optional warning, error and
 * response status.
 */
package com.nordenia.partyplanning.core.entity.responses;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.ResponseStatus;
import com.nordenia.networkbuilder.core.common.entity.Warning;
import com.nordenia.partyplanning.core.entity.Error;
import com.nordenia.partyplanning.core.entity.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SearchMemberConsumerResponse {

    @Expose
    public List<Consumer> Members = new ArrayList<>();

    @Expose
    public Warning Warning;

    @Expose
    public Error Error;

    @Expose
    public ResponseStatus ResponseStatus;

}
