/*
 * One evaluation question with its type, topic, comment and a choice list that starts empty.
 */
package com.nordenia.dsa.core.evaluation;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Question {

	@Expose
	public String type;
	@Expose
	public String topic;
	@Expose
	public String comment;
	@Expose
	public List<Choice> choice = new ArrayList<Choice>();
	
	
}
