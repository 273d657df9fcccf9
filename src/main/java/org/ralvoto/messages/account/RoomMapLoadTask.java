/*
 * Requests the virtual gift list for the current account id in the background, keeping only the
 * value map of a TYPE_OK response. On the UI thread a non-null map is given to the member adapter
 * through setGifts and the list is refreshed, while a null map leaves the adapter unchanged.
 */
package org.ralvoto.messages.account;

import android.os.AsyncTask;

import java.util.Map;

import mobi.ralvoto.common.account.AccountHelper;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppMapIq;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Loads extra member data for the current account and passes it to the member adapter.
 *
 */
final class RoomMapLoadTask extends AsyncTask<Void, Void, Object> {

    final AccActivity activity;

    RoomMapLoadTask(AccActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Void... params) {
        String accountId = AccountHelper.getAccountId(activity.context);
        XmppMapIq resultIq = XmppUtils.getVirtualGiftList(activity.context, accountId);

        // Both a null response and a non-OK code return null.
        if (resultIq != null && ResultCode.TYPE_OK == resultIq.getResultCode()) {
            return resultIq.getValues();
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) result;

        super.onPostExecute(map);

        if (map != null) {
            activity.lAdapter.setGifts(map);
            activity.lAdapter.notifyDataSetChanged();
        }
    }
}
