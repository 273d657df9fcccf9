package org.ralvoto.messages.contact;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import mobi.ralvoto.common.account.AccountHelper;

import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppMapIq;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Hands what=0 on after the entries are replaced and sorted, and what=1 on failure. Any other result
 * code sends nothing.
 */
final class LoadEntriesTask implements Runnable {
    final Context context;
    final Handler handler;

    LoadEntriesTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void run() {
        String account = AccountHelper.getAccountId(this.context);
        XmppMapIq result = XmppUtils.getVirtualGiftList(this.context, account);
        if (result == null) {
            this.handler.sendEmptyMessage(1);
            return;
        }

        ResultCode code = result.getResultCode();
        if (ResultCode.TYPE_OK == code) {
            // The list is replaced only on success, so a failed load keeps the previous entries.
            final ArrayList loaded = new ArrayList();

            for (Map.Entry entry : (Set<Map.Entry>) result.getValues().entrySet()) {
                loaded.add(entry.getValue());
            }

            // Sorts by price times count, highest first; every value must be a GiftInfo or the
            // cast throws.
            Collections.sort(loaded, MessageTasks.comparator);
            // the lists read the entries on the handler's thread: they change there, with the redraw
            this.handler.post(new Runnable() {
                public void run() {
                    MessageTasks.entries = loaded;
                    handler.dispatchMessage(handler.obtainMessage(0));
                }
            });
        } else if (ResultCode.TYPE_ERROR == code) {
            this.handler.sendEmptyMessage(1);
        }

    }
}
