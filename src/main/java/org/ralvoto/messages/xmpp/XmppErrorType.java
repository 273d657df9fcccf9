/*
 * Enumerates XMPP error type categories as plain constants without data.
 */
package org.ralvoto.messages.xmpp;

public enum XmppErrorType
{
  	WAIT,
  	CANCEL,
  	MODIFY,
  	AUTH,
  	CONTINUE;
}
