/*
 * Callback with no arguments and no result, run when an action happens.
 */
package org.ralvoto.messages.ui;

public interface ActionListener {
	void onAction();
}
