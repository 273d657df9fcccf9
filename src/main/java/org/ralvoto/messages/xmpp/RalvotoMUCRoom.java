/*
 * Parcelable holder for a hosted MUC room's jid and name, built from a Smack HostedRoom or read
 * back from a Parcel.
 */
package org.ralvoto.messages.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smackx.muc.HostedRoom;

public class RalvotoMUCRoom implements Parcelable {
	private String jid;
	private String name;
	
	public static final Parcelable.Creator CREATOR = new RalvotoMUCRoomCreator();
	
	public RalvotoMUCRoom(HostedRoom room) {
		this.jid = room.getJid();
		this.name = room.getName();
	}
	
	@Override
	public String toString() {
		return "jid : " + this.jid + "; name: " + this.name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeToParcel and the Parcel constructor must keep the same order, jid then name, so a
		// change to one must be made to the other.
		dest.writeString(this.jid);
		dest.writeString(this.name);
	}
	
	public RalvotoMUCRoom(Parcel in) {
		this.jid = in.readString();
		this.name = in.readString();
	}
}
