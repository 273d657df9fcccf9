package org.ralvoto.messages.contact;

import android.content.Context;
import android.os.Handler;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import mobi.ralvoto.common.account.AccountHelper;

import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppMapIq;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Posts what=0 after the entries are replaced and sorted, and what=1 on failure. Any other result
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
            // The list is cleared only on success, so a failed load keeps the previous entries.
            MessageTasks.entries.clear();

            for (Map.Entry entry : (Set<Map.Entry>) result.getValues().entrySet()) {
                MessageTasks.entries.add(entry.getValue());
            }

            // Sorts by price times count, highest first; every value must be a GiftInfo or the
            // cast throws.
            Collections.sort(MessageTasks.entries, MessageTasks.comparator);
            this.handler.sendEmptyMessage(0);
        } else if (ResultCode.TYPE_ERROR == code) {
            this.handler.sendEmptyMessage(1);
        }

    }
}
