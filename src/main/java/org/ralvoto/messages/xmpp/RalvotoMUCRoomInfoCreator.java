package org.ralvoto.messages.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for RalvotoMUCRoomInfo, used through CREATOR when the stub unmarshals room info.
 */
final class RalvotoMUCRoomInfoCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel source) {
		return new RalvotoMUCRoomInfo(source);
	}

	public final Object[] newArray(int size) {
		return new RalvotoMUCRoomInfo[size];
	}
}
