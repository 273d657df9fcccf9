/*
 * Per-room listener kept by AccRoomLoader, taking either a MapResult or MUC room info.
 */
package org.ralvoto.messages.acc.util;

import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages.xmpp.MapResult;

public interface RoomInfoListener {
	void onResult(MapResult mapResult);
	void onRoomInfo(RalvotoMUCRoomInfo info);
}
