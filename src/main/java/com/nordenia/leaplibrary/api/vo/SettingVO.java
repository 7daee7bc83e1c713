package com.nordenia.leaplibrary.api.vo;

/** A named setting of the subscriber. */
public class SettingVO {

	public String key;
	public String value;
	public String type;
}
