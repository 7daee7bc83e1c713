/*
 * Result of a zip code lookup: an optional error and warning plus the matching blocks. ZipBlocks
 * starts as an empty list, so it is non-null unless deserialization replaces it.
 */
package com.nordenia.partyplanning.core.enroll.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Warning;

import java.util.ArrayList;
import java.util.List;

public class ZipLookup {

    @Expose
    public com.nordenia.partyplanning.core.entity.Error Error;
    @Expose
    public Warning Warning;
    @Expose
    public List<ZipBlock> ZipBlocks = new ArrayList<ZipBlock>();


}
