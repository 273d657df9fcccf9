package org.ralvoto.messages.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds RalvotoMUCUserInfo from a parcel; newArray gives an array of nulls of the given size.
 */
final class RalvotoMUCUserInfoCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel source) {
		return new RalvotoMUCUserInfo(source);
	}

	public final Object[] newArray(int size) {
		return new RalvotoMUCUserInfo[size];
	}
}
