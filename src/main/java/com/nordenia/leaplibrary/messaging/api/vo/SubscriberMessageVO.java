/*
 * A holder with one getter and setter per field. MessagingServiceImpl reads these fields to build
 * the body of its sendMessage request.
 */
package com.nordenia.leaplibrary.messaging.api.vo;

import java.util.Date;

/** A message a subscriber sends: its id, type, encoding, content (JSON text), time to live and time. */
public class SubscriberMessageVO {

	private String id;
	private String messageType;
	private String messageEncoding;
	private String content;
	/**
	 * Sent as Ttl without change. A message whose ttl is never set sends 0.
	 */
	private int ttl;
	/**
	 * When postedAt is left null, MessagingServiceImpl sends the current time instead.
	 */
	private Date postedAt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageEncoding() {
		return messageEncoding;
	}

	public void setMessageEncoding(String messageEncoding) {
		this.messageEncoding = messageEncoding;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	public Date getPostedAt() {
		return postedAt;
	}

	public void setPostedAt(Date postedAt) {
		this.postedAt = postedAt;
	}
}
