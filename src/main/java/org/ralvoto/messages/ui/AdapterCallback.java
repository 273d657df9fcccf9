/*
 * Lets MessageListAdapter tell its owner when data is refreshed or content changes.
 */
package org.ralvoto.messages.ui;

public abstract interface AdapterCallback
{
	public abstract void onDataSetChanged();

	public abstract void onCursorChanged();
}
