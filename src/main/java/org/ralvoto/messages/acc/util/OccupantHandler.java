/*
 * Delivers fetch outcomes to OccupantLoader2's listener while holding the loader only weakly, so
 * messages that arrive after it is gone are dropped. MSG_UI_UPDATE calls onLoaded alone. Every
 * other known code ends with onFinished, after a toast for missing info, a server message or a
 * timeout, or after onFailed for a network error.
 */
package org.ralvoto.messages.acc.util;

import android.os.Message;

import cn.belrotor.ioslikeui.display.WeakHandler;

final class OccupantHandler extends WeakHandler {

    public static final int MSG_UI_UPDATE = 1;
    public static final int MSG_NO_INFO = 2;
    public static final int MSG_SHOW_TOAST = 3;
    public static final int MSG_NETWORK_ERROR = 4;
    /**
     * Posted by startFetch with a 60-second delay and removed by OccupantFetchTask when the fetch
     * returns.
     */
    public static final int MSG_FETCH_TIMEOUT = 5;

    public OccupantHandler(OccupantLoader2 owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {

        OccupantLoader2 owner = (OccupantLoader2) getObject();

        if (owner == null)
            return;
        switch (msg.what) {
            case MSG_UI_UPDATE :
                owner.listener.onLoaded(owner);
                break;

            case MSG_NO_INFO :
                owner.showToast("error:no info");
                owner.listener.onFinished();
                break;

            case MSG_SHOW_TOAST :
                owner.showToast((String) msg.obj);
                owner.listener.onFinished();
                break;

            case MSG_NETWORK_ERROR :
                owner.listener.onFailed();
                owner.listener.onFinished();
                break;

            case MSG_FETCH_TIMEOUT :
                owner.showToast("error:time out");
                owner.listener.onFinished();
                break;

            default :
                break;
        }
    }
}
