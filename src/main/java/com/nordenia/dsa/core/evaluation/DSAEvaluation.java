/*
 * Gson model of an evaluation: contact details, the session by SKU and name, and the answered
 * questions.
 */
package com.nordenia.dsa.core.evaluation;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DSAEvaluation {

	@Expose
	public String email;
	@Expose
	public String phone;
	@Expose
	public String company;
	@Expose
	public String firstName;
	@Expose
	public String lastName;
	@Expose
	public String sessionSku;
	@Expose
	public String sessionName;
	/**
	 * Starts as an empty list rather than null.
	 */
	@Expose
	public List<Question> questions = new ArrayList<Question>();

}
