/*
 * Builds the request from the message's fields and posts it through CommunicationHubSync. It then
 * copies the reply's Id, MessageType and Content into a StagedMessageVO.
 */
package com.nordenia.leaplibrary.messaging.impl;

import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.LocalizedStringBase;
import com.nordenia.leaplibrary.impl.communications.CommunicationHubSync;
import com.nordenia.leaplibrary.jsonrpc.api.IsoDate;
import com.nordenia.leaplibrary.messaging.api.vo.StagedMessageVO;
import com.nordenia.leaplibrary.messaging.api.vo.SubscriberMessageVO;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends a message to the platform server and returns the reply it stages, synchronously. */
public class MessagingServiceImpl {

	public StagedMessageVO sendMessage(SubscriberMessageVO message) throws LeapException {
		try {
			JSONObject jo = new JSONObject();
			jo.put("Id", message.getId());
			jo.put("MessageType", message.getMessageType());
			jo.put("Ttl", message.getTtl());
			jo.put("MessageEncoding", message.getMessageEncoding());
			jo.put("Content", message.getContent());
			// PostedAt is formatted in UTC with milliseconds, because fractionDigits is above 0.
			jo.put("PostedAt", IsoDate.dateToString(message.getPostedAt() != null ? message.getPostedAt() : new Date(), 3));
			JSONObject reply = CommunicationHubSync.getInstance().sendMessage(jo);
			StagedMessageVO staged = new StagedMessageVO();
			// optString turns a field missing from the reply into an empty string, not null.
			staged.id = reply.optString("Id");
			staged.messageType = reply.optString("MessageType");
			staged.message = reply.optString("Content");
			return staged;
		} catch (JSONException e) {
			// Only JSON errors are wrapped here, as code 0 with the cause attached. Server and I/O
			// errors arrive from the hub already as LeapException.
			LeapException le = new LeapException(0, LocalizedStringBase.getInstance().getString(0, null), CommunicationHubSync.DOMAIN);
			le.exception = e;
			throw le;
		}
	}
}
