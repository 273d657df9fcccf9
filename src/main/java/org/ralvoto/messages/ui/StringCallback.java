package org.ralvoto.messages.ui;

/**
 * Gets one string result, e.g. the passphrase confirmed for a message.
 */
public interface StringCallback {
    void onResult(String result);
}
