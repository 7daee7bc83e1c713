package com.nordenia.leaplibrary.messaging.api.vo;

/** The reply the server stages for a message: its id, type and content (JSON text). */
public class StagedMessageVO {

	public String id;
	public String messageType;
	public String message;

	public String getMessage() {
		return message;
	}
}
