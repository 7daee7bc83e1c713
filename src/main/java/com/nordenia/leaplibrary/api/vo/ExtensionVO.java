package com.nordenia.leaplibrary.api.vo;

/** A named value kept in a profile. */
public class ExtensionVO {

	public String name;
	public String type;
	public String value;
	public String appCode;
	public String accountCode;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
