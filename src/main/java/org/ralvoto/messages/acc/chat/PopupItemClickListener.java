/*
 * Acts on a choice in the menu that showItemMenu builds for an offline item, resending the item's
 * text to the fragment's room with its nickname and thread id. Other entries are not handled here.
 */
package org.ralvoto.messages.acc.chat;

import android.content.DialogInterface;

import org.ralvoto.messages.acc.model.OfflineFileItem;
import org.ralvoto.messages.xmpp.GeoLocator;

final class PopupItemClickListener implements DialogInterface.OnClickListener {
    final PublicChatFragment fragment;
    final OfflineFileItem item;

    PopupItemClickListener(final PublicChatFragment fragment, final OfflineFileItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // second menu entry resends the message
        if (which == 1) {
            // Geo URIs go through sendGroupBody without the mute flag, as in sendSpannable; other
            // text goes through sendGroupMessage with the fragment's mute value.
            if (GeoLocator.isGeoUri(item.text)) {
                fragment.messageSender.sendGroupBody(fragment.roomJid, fragment.nickname, fragment.threadId, item.text);
            } else {
                fragment.messageSender.sendGroupMessage(fragment.roomJid, fragment.nickname, fragment.threadId, item.text, fragment.mute);
            }
        }
    }
}
