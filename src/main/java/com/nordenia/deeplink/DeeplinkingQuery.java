/*
 * Column indexes for reading deep-link action rows; each constant is the position of its column in
 * PROJECTION.
 */
package com.nordenia.deeplink;

public interface DeeplinkingQuery {

	  int ID = 0;
	  int ACTION = 1;
	  int LOGIN = 2;
	  int PARAMETERS = 3;
	  int DELAY = 4;
	  int MODULE = 5;
	  
	  String[] PROJECTION = {"deeplinking_actions._id", "deeplinking_actions.action", "deeplinking_actions.login",
			  "deeplinking_actions.parameters", "deeplinking_actions.delay", "deeplinking_actions.module"};
	
}
