package com.nordenia.deeplink.entity;

import java.util.Map;

/**
 * POJO object for the retrieved campaign action info
 *
 */
public class Action {

	public int id;
	public String action;
	/**
	 * Stored as a JSON string in the deep-link actions parameters column.
	 */
	public Map<String,String> parameters;
	public String module; //Reference to another module that can process the action
	
}
