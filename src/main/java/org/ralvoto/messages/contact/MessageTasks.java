/*
 * Starts each network operation on a new thread and has the task report back through the caller's
 * Handler. It also holds the shared gift-list entries and the comparator used to sort them.
 */
package org.ralvoto.messages.contact;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Comparator;

import org.ralvoto.messages.xmpp.MucItemAction;

public final class MessageTasks {
    /**
     * Orders GiftInfo objects by price times count, highest first.
     */
    public static final Comparator comparator = new ScoreComparator();
    /**
     * Shared list that LoadEntriesTask replaces on its handler's thread.
     */
    public static ArrayList entries = new ArrayList();

    /**
     * Each call starts a new thread with no pooling, so concurrent calls run in parallel and their
     * replies may arrive in any order.
     */
    public static void sendCommand(Handler handler, Context context, MucItemAction action, String itemId, int reason) {
        (new Thread(new SendCommandTask(context, action, itemId, reason, handler))).start();
    }

    public static void loadEntries(Handler handler, Context context) {
        (new Thread(new LoadEntriesTask(context, handler))).start();
    }

    /**
     * The arguments are passed in order to SendMmsTask, whose parameters are address, subject,
     * body, filePath, sendMode and mimeType.
     */
    public static void sendMms(Handler handler, Context context, String recipient, String subject, String text,
                               String imagePath, int quality, String timestamp) {
        (new Thread(new SendMmsTask(context, recipient, subject, text, imagePath, quality, timestamp, handler))).start();
    }

    public static ArrayList getEntries() {
        return entries;
    }

    /**
     * An exact, case-sensitive match against one fixed account id; a null jid gives false.
     */
    public static boolean isAdmin(String jid) {
        return "xmppadm@chat.example".equals(jid);
    }
}
