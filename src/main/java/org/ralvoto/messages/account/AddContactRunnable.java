/*
 * Adds the room peer to the system contacts. After prepareChatInfo fills occupantInfo, the part of
 * mucJid before "@" is formatted as a phone number with the occupant key, and syncContactForJid
 * runs only when no system contact already has that number.
 */
package org.ralvoto.messages.account;

import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.xmpp.XmppUtils;

final class AddContactRunnable implements Runnable {

    final AccPersonalActivity activity;

    AddContactRunnable(AccPersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.prepareChatInfo();

        String accHash = activity.occupantInfo.occupantKey;
        // mucJid must contain "@", because indexOf returning -1 would make substring throw.
        String friendEmail = activity.mucJid.substring(0, activity.mucJid.indexOf("@"));

        friendEmail = XmppUtils.formatPhoneNumber(activity.context, friendEmail, accHash);

        if (!ContactHelper.hasSystemContactWithPhone(activity.context, friendEmail)) {
            ContactHelper.syncContactForJid(activity.context, accHash, activity.mucJid);
        }

    }

}
