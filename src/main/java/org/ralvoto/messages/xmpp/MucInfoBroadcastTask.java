/*
 * Looks up channels near the device's location and broadcasts the outcome. It polls the GeoLocator
 * for coordinates, releases it, queries XmppUtils.getAccInfoByGeo, and sends an intent with the
 * result code and, on success, the list.
 */
package org.ralvoto.messages.xmpp;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

final class MucInfoBroadcastTask implements Runnable {
    final GeoLocator source;
    final Context context;

    MucInfoBroadcastTask(GeoLocator gl, Context cc) {
        source = gl;
        context = cc;
    }

    @Override
    public void run() {
        int retry = 2;
        ResultCode rc;
        FileListResult flr = null;
        double lngLat[];

        // Polls at most three times: retry starts at 2 and the post-decrement allows two repeats.
        // Each null reading, including the last, is followed by a one-second sleep, so up to three
        // seconds are spent.
        do {
            lngLat = source.getLngLat();
            if (lngLat == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        } while (lngLat == null && retry-- > 0);

        // Released whether or not a location was found.
        source.release();

        if (lngLat != null)
            flr = XmppUtils.getAccInfoByGeo(context, lngLat[0], lngLat[1]);

        // A missing location and a null reply both report TYPE_ERROR.
        rc = flr != null ? flr.resultCode : ResultCode.TYPE_ERROR;

        Intent in = RalvotoXMPPService.createBroadcastIntent(context);

        in.putExtra("xmpp_type", 100);
        in.putExtra("xmpp_muc_msg", true);
        in.putExtra("xmpp_result", rc);

        if (rc == ResultCode.TYPE_OK) {
            ArrayList array = flr.list;
            if (array != null)
                in.putExtra("xmpp_arraylist", array);
        }
        context.sendBroadcast(in);
    }

}
