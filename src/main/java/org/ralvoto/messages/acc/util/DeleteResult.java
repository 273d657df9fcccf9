/*
 * Mutable holder passed from DeleteAccTask to DeleteHandler, pairing the account being deleted
 * with the server's result.
 */
package org.ralvoto.messages.acc.util;

import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.xmpp.MapResult;

final class DeleteResult {
	MapResult result;
	final AccDeleteManager owner;
	DeleteResult(AccDeleteManager man) {
		this.owner = man;
	}
	ChatMessage account;
}
