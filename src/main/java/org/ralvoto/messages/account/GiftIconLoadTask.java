package org.ralvoto.messages.account;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;
import java.util.Map;


import cn.belrotor.client.ClientInfo;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.widget.AccPersonalShowGiftLayout;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages.xmpp.GiftRecord;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppMapIq;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Fetches the gift catalogue and drops gifts from the layout's list that the catalogue does not
 * contain.
 */
final class GiftIconLoadTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object... params) {
        XmppMapIq mapIq = XmppUtils.getVirtualGiftList(activity.context,
                ClientInfo.getClientId(activity.context));

        if ((mapIq != null) && (ResultCode.TYPE_OK == mapIq.getResultCode())) {

            @SuppressWarnings("unchecked")
            Map<String, GiftInfo> giftMap = (Map<String, GiftInfo>) mapIq.getValues();
            GiftInfo giftInfo;
            GiftRecord gift;
            List<GiftRecord> giftList = giftLayout.getGifts();

            // A null gift list gives a size of zero, so the loop is skipped.
            int size = (giftList != null) ? giftList.size() : 0;
            // Walking backwards keeps the remaining indices valid while entries are removed.
            for (int i = size - 1; i >= 0; i--) {
                gift = giftList.get(i);
                giftInfo = giftMap.get(gift.getGiftId());

                if (DebugLog.enabled) {
                    DebugLog.log("ljx", "GetGiftListTask doInBackground gift=" + giftInfo);
                }

                if (giftInfo == null) {
                    giftList.remove(i);
                }
            }

        }

        return mapIq;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void onPostExecute(Object o) {
        XmppMapIq mapIq = (XmppMapIq) o;
        super.onPostExecute(mapIq);

        ResultCode result = (mapIq != null) ? mapIq.getResultCode() : null;

        // On success the layout and the favourite gift are built from the same map; any failure
        // hides the whole gift layout.
        if ((mapIq != null) && (ResultCode.TYPE_OK == result)) {
            Map<String, GiftInfo> giftMap = (Map<String, GiftInfo>) mapIq.getValues();

            giftLayout.initUI(giftMap);
            activity.showMostFavGift(giftMap);

        } else {
            giftLayout.setVisibility(View.GONE);
        }
    }

    public GiftIconLoadTask(AccPersonalActivity activity, AccPersonalShowGiftLayout giftLayout) {
        this.activity = activity;
        this.giftLayout = giftLayout;
    }

    final AccPersonalActivity activity;
    private final AccPersonalShowGiftLayout giftLayout;
}
