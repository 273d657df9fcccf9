/*
 * Receives room info and extra-info results for CreateAccActivity. onRoomInfo stores the room
 * info, refills the account fields and, when the info is present, mirrors its password protection
 * onto the toggle. onResult only logs unless the result code is TYPE_OK, in which case it shows
 * the wheel view and refills the fields.
 */
package org.ralvoto.messages.activity;

import android.util.Log;

import org.ralvoto.messages.acc.util.RoomInfoListener;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;

final class ExtraInfoCallback implements RoomInfoListener {

    final CreateAccActivity activity;

    ExtraInfoCallback(CreateAccActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRoomInfo(RalvotoMUCRoomInfo ralvotoMUCRoomInfo) {
        // Stored before fillAccountInfo so the fill sees it. A null value is stored too and still
        // triggers a fill.
        activity.roomInfo = ralvotoMUCRoomInfo;
        activity.fillAccountInfo();
        if (ralvotoMUCRoomInfo != null) {
            activity.passwordToggle.setChecked(ralvotoMUCRoomInfo.isPasswordProtected());
        }
    }

    @Override
    public final void onResult(MapResult mapResult) {

        if (mapResult == null) {
            // A null result is only logged, and only when debug logging is enabled.
            if (DebugLog.enabled) {
                Log.d("qqq", "handlerAfterGetExtraInfo()  result=" + mapResult);
            }
        } else {
            if (DebugLog.enabled) {
                Log.d("qqq", "handlerAfterGetExtraInfo()  result.getType()=" + mapResult.getResultCode());
            }
            // Any code other than TYPE_OK leaves the screen unchanged.
            if (ResultCode.TYPE_OK == mapResult.getResultCode()) {
                activity.showWheelView();
                activity.fillAccountInfo();
            }
        }

    }
}
