/*
 * Gson model of one answer choice and its numeric mark.
 */
package com.nordenia.dsa.core.evaluation;

import com.google.gson.annotations.Expose;

public class Choice {

	@Expose
	public Integer mark;
	@Expose
	public String answer;

}
