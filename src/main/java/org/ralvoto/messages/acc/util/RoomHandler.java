/*
 * Delivers loader results to the RoomInfoListener that the loader holds under the message's
 * "eucId" bundle key: what 2 carries room info for onRoomInfo and what 3 a MapResult for onResult.
 */
package org.ralvoto.messages.acc.util;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages.xmpp.MapResult;

import cn.belrotor.ioslikeui.display.WeakHandler;

final class RoomHandler extends WeakHandler {
	public RoomHandler(AccRoomLoader loader) {
		super(loader);
	}

	@Override
	public final void handleMessage(Message msg) {
		AccRoomLoader loader = (AccRoomLoader) getObject();
		// Messages that arrive after getObject returns null are dropped.
		if (loader != null) {
			Bundle bundle = msg.getData();
			String eucId = bundle.getString("eucId");
			switch (msg.what) {
			case 1:
				if (DebugLog.DEBUG) {
					Log.d("ljx", "1--------------handleMessage eucId=" + eucId);
				}

				loader.loadingFlags.get(eucId);
				Object data = msg.obj;
				break;

			case 2:
				if (DebugLog.DEBUG) {
					Log.d("ljx", "2--------------handleMessage eucId=" + eucId);
				}

				RalvotoMUCRoomInfo roomInfo = (RalvotoMUCRoomInfo) msg.obj;
				// A listener must be registered for eucId, because it is called without a null
				// check.
				RoomInfoListener listener2 = (RoomInfoListener) loader.listeners.get(eucId);
				listener2.onRoomInfo(roomInfo);
				break;

			case 3:
				if (DebugLog.DEBUG) {
					Log.d("ljx", "3--------------handleMessage eucId=" + eucId);
				}

				MapResult result = (MapResult) msg.obj;
				RoomInfoListener listener = (RoomInfoListener) loader.listeners.get(eucId);
				listener.onResult(result);
				break;
			default:
				break;
			}
		}
	}
}
