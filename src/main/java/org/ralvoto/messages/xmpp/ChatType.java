/*
 * Enumerates four chat kinds; both file transfer tasks shown here pass CHAT.
 */
package org.ralvoto.messages.xmpp;

enum ChatType {CHAT,MUC_GROUPCHAT,MUC_CHAT,MUC_FRIEND}
