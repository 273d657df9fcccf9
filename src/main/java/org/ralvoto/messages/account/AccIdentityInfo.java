package org.ralvoto.messages.account;

import android.text.TextUtils;

import cn.belrotor.client.ClientInfo;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Identity values for the current user and the viewed occupant, computed once at construction.
 */
final class AccIdentityInfo {
    public AccIdentityInfo(AccPersonalActivity activity) {
        this.activity = activity;

        init();
    }

    final void init() {
        this.accountId = ClientInfo.getClientId(activity.context);

        this.nickname = MessageUtils2.getEmail(activity.context);

        String[] credentials = MessageUtils2.getAccountCredentials(activity.context);
        if (credentials != null) {
            // Credentials are read as at least two entries; missing credentials leave the domain
            // empty.
            this.domain = credentials[1];
        } else {
            this.domain = "";
        }

        this.encodedJid = XmppUtils.getUsername(activity.mucJid);

        // With an occupant id the key is its cached hash for the room; otherwise the nick id is
        // used as is.
        if (activity.occupantId != null) {
            this.occupantKey = XmppUtils
                    .getCachedHash(activity.mucJid, activity.occupantId);
        } else {
            this.occupantKey = activity.occupantNickId;
        }


        // Look up our own occupant id for this room locally first
        long roomId = MessageStore.getInstance(activity.context).getRoomIdByEucId(
                activity.mucJid);
        String myOccupantId = MessageStore.getInstance(activity.context)
                .getOwnerOccupantIdInRoom(roomId);

        // Falls back to a remote query only when the local store has no owner occupant id for the
        // room.
        if (TextUtils.isEmpty(myOccupantId)) {
            myOccupantId = XmppUtils.queryOccupantId(activity.context.getApplicationContext(),
                    MessageUtils.getContactMessageCount(activity.context, activity.mucJid, roomId));
        }
        this.md5MyOccupantId = XmppUtils.getCachedHash(activity.mucJid, myOccupantId);

        DebugLog.log("ljx", "-------myOccupantId:" + myOccupantId
                +"-----md5MyOccupantId:"+md5MyOccupantId);

    }

    final AccPersonalActivity activity;
    String accountId;
    String nickname;
    String domain;
    String encodedJid;
    String occupantKey;
    String md5MyOccupantId;
    boolean enabled;
}
