/*
 * Callback interface whose onUpdate method receives a Contact.
 */
package org.ralvoto.messages.voice;

public interface ConversationListener {

	public abstract void  onUpdate(Contact contact);
}
