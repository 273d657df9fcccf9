/*
 * Callbacks an implementer receives on show and on hide.
 */
package org.ralvoto.messages.util;

public interface StateListener {
	public void onShow();

	public void onHide();
}
