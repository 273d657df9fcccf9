package org.ralvoto.messages.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hands out the two process-wide database helpers: the message store (sms, pdu, threads, chat
 * tables) and the e-message store (filters, timers, unregistered numbers, ralvoto users).
 */
public final class DbHelperProvider {
    private static SQLiteOpenHelper messageHelper;
    private static SQLiteOpenHelper emessageHelper;

    private DbHelperProvider() {
    }

    public static synchronized SQLiteOpenHelper getHelper(Context context) {
        if (messageHelper == null) {
            messageHelper = new MmsSmsDatabaseHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return messageHelper;
    }

    public static synchronized SQLiteOpenHelper getDbHelper(Context context) {
        if (emessageHelper == null) {
            emessageHelper = new EmessageDatabaseHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return emessageHelper;
    }
}
