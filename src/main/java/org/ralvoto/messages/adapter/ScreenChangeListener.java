package org.ralvoto.messages.adapter;

/**
 * Notified when the content of the conversation list changes.
 */
public abstract interface ScreenChangeListener {

	public abstract void onDataChanged();

}
