/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

import java.util.List;

public class MessageList {

	private final List<String> messages;

	public MessageList(List<String> messages) {
		this.messages = messages;
	}

	/** @return the messages, a list of the caller's own */
	public List<String> getMessages() {
		return this.messages;
	}
}
