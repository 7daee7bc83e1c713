package com.nordenia.partyplanning.core.entity;

/**
 * A party row of the content provider (PartyQuery columns).
 */
public class PartyEntity {

    public long partyId;
    public String subscriberId;
    public int state;
    public String name;
    public String host;
    public String jsonData;
    public long creationDate;
}
