package org.ralvoto.messages.ui;

/**
 * The compose screen opened to forward messages: a new message to be addressed, carrying the
 * forwarded text and attachments given in its intent. A class of its own, so it runs as a
 * screen apart from the conversation it was started from.
 */
public class ForwardMessageActivity extends ComposeMessageActivity {
}
