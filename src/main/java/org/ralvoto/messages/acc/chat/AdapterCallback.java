/*
 * Re-queries the fragment's messages whenever the adapter reports that its content changed.
 */
package org.ralvoto.messages.acc.chat;

import org.ralvoto.messages.acc.adapter.ContentChangeListener;

final class AdapterCallback implements ContentChangeListener {
    final PublicChatFragment fragment;

    AdapterCallback(final PublicChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChange() {
        fragment.reloadMessages();
    }
}
