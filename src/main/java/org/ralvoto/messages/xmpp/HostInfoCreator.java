/*
 * A Parcelable creator that rebuilds RalvotoXMPPHostInfo objects through their Parcel constructor
 * and allocates typed arrays of them.
 */
package org.ralvoto.messages.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

final class HostInfoCreator implements Parcelable.Creator
{
	final public Object createFromParcel(Parcel source)
	{
		return new RalvotoXMPPHostInfo(source);
	}
	
	final public Object[] newArray(int size)
	{
		return new RalvotoXMPPHostInfo[size];
	}
}
