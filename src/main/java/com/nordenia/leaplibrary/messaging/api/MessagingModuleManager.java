package com.nordenia.leaplibrary.messaging.api;

import com.nordenia.leaplibrary.messaging.impl.MessagingServiceImpl;

/** The messaging module of the library. */
public class MessagingModuleManager {

	private final MessagingServiceImpl messagingService = new MessagingServiceImpl();

	/** The messaging service (a MessagingServiceImpl). */
	public Object getMessagingService() {
		return messagingService;
	}
}
