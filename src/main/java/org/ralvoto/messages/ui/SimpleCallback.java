package org.ralvoto.messages.ui;

/**
 * Called once the awaited step is done.
 */
public interface SimpleCallback {
    void onCallback();
}
