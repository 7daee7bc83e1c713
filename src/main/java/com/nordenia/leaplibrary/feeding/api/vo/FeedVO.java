package com.nordenia.leaplibrary.feeding.api.vo;

/** A feed of the platform server: its id, name and type (e.g. "Table", "Catalog"). */
public class FeedVO {

	public String feedId;
	public String name;
	public String type;
}
