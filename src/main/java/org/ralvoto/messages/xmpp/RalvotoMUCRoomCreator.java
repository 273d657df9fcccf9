package org.ralvoto.messages.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds RalvotoMUCRoom from a parcel; fields must be read in the order the object writes them.
 */
final class RalvotoMUCRoomCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel source) {
		return new RalvotoMUCRoom(source);
	}

	public final Object[] newArray(int size) {
		return new RalvotoMUCRoom[size];
	}
}
