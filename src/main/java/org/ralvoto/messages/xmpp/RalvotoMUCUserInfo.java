package org.ralvoto.messages.xmpp;

import org.jivesoftware.smackx.muc.Occupant;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One occupant of a room as passed across the service binder: full JID, nickname, role and
 * affiliation.
 */
public class RalvotoMUCUserInfo implements Parcelable {

    public static final Parcelable.Creator CREATOR = new RalvotoMUCUserInfoCreator();

    private final String jid;
    private final String nickname;
    private final String role;
    private final String affiliation;

    public RalvotoMUCUserInfo(Occupant occupant) {
        this.jid = occupant.getJid();
        this.nickname = occupant.getNick();
        this.role = occupant.getRole();
        this.affiliation = occupant.getAffiliation();
    }

    public RalvotoMUCUserInfo(Parcel in) {
        this.jid = in.readString();
        this.nickname = in.readString();
        this.role = in.readString();
        this.affiliation = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jid);
        dest.writeString(nickname);
        dest.writeString(role);
        dest.writeString(affiliation);
    }
}
