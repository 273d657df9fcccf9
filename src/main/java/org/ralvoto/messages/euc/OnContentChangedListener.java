package org.ralvoto.messages.euc;

/**
 * Told when the records behind the message list changed.
 */
public interface OnContentChangedListener {
    void onContentChanged(EucMessageListAdapter adapter);
}
