package org.ralvoto.messages.xmpp;

public class XmppUtils {
}
