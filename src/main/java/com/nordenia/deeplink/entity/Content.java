package com.nordenia.deeplink.entity;

import java.util.List;

/**
 * POJO for the received json response
 *
 */
public class Content {
	public Originator originator;
	public String bundleId;
	/**
	 * Each entry becomes one row in the deep-link actions table.
	 */
	public List<Action> actions;
	public List<Target> target;
	
}
