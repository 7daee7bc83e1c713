package com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces;

/**
 * Columns of the parties table, read by index: 1 party_id, 2 subscriber_id, 3 state, 4 name,
 * 5 host, 6 json_data, 7 creation_date.
 */
public interface PartyQuery {
	String[] PROJECTION = { "parties._id",
			"parties.party_id",
			"parties.subscriber_id",
			"parties.state",
			"parties.name",
			"parties.host",
			"parties.json_data",
			"parties.creation_date"};
}
