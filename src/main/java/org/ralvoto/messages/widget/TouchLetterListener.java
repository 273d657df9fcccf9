/*
 * Receives the touched letter each time the touched letter changes.
 */
package org.ralvoto.messages.widget;

public interface TouchLetterListener {
	void onTouchingLetterChanged(String letter);
}
