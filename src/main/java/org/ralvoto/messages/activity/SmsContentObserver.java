/*
 * Watches the SMS provider for the verification message that MyNumberActivity expects. On each
 * change within three minutes of the request, it queries rows whose id is above lastId. When a
 * row's normalized sender equals phoneCode and its body equals authToken, it marks the phone as
 * bound, logs in in the background, sends message 0 and deletes the SMS.
 */
package org.ralvoto.messages.activity;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Locale;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;

public final class SmsContentObserver extends ContentObserver {
    final MyNumberActivity activity;
    private final String[] projection = new String[]{"_id", "type", "address", "body", "date", "thread_id", "read", "protocol"};
    /**
     * The date bound is fixed when the observer is built, and %s is filled with lastId on each
     * query. For example, lastId 120 yields "_id > 120 and (type = 1 or type = 2 or date < "
     * followed by that construction time and ")".
     */
    private final String selection = new StringBuilder("_id > %s and (type = 1 or type = 2 or date < ").append(System.currentTimeMillis()).append(")").toString();
    private final ContentResolver resolver;
    /**
     * lastId starts at 0, so the first query covers every message that passes the type and date
     * filter.
     */
    private int lastId = 0;

    public SmsContentObserver(MyNumberActivity myNumberActivity, ContentResolver contentResolver, Handler handler) {
        super(handler);
        this.activity = myNumberActivity;
        this.resolver = contentResolver;
    }

    @Override
    public final void onChange(boolean selfChange) {
        String password = null;
        super.onChange(selfChange);
        // lastTime is updated even when the change is then ignored.
        this.activity.lastTime = System.currentTimeMillis();
        // Only look for the verification SMS within three minutes of the request.
        if (this.activity.lastTime - this.activity.requestTime > 180000L) {
            return;
        }
        Cursor cursor = this.resolver.query(MyNumberActivity.CONTENT_URI, this.projection, String.format(this.selection, new Object[]{Integer.valueOf(this.lastId)}), null, null);
        if (cursor != null) {
            boolean mismatchSeen = false;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // The body and address are read by their positions, 3 and 2, in the projection.
                String body = cursor.getString(3);
                String address = cursor.getString(2);
                String normalizePhoneNumber = MessageUtils.normalizePhoneNumber(this.activity, address);
                // After a mismatch, the next row's id becomes lastId and that row is still checked,
                // so later changes start from there.
                if (mismatchSeen) {
                    this.lastId = id;
                    mismatchSeen = false;
                }
                if (DebugLog.enabled) {
                    Log.e("numverify", "myNumber-->" + this.activity.phoneCode + ";" + normalizePhoneNumber + ";" + this.activity.authToken + ";" + body);
                }
                // A null token or number, or any difference in sender or body, marks the row as a
                // mismatch. The comparison is exact, so a body with extra whitespace does not
                // match.
                if (this.activity.authToken == null || this.activity.phoneCode == null || !this.activity.phoneCode.equals(normalizePhoneNumber) || !this.activity.authToken.equals(body)) {
                    mismatchSeen = true;
                } else {
                    this.activity.phoneBound = true;
                    if (DebugLog.enabled) {
                        Log.e("numverify", "isHasRevSms-->" + String.valueOf(this.activity.phoneBound));
                    }
                    if ("guide".equals(this.activity.type)) {
                        // The guide flow derives the secret from the screen's password and email,
                        // the same way NumberSubmitListener does. Other flows use the stored
                        // credentials, and the password stays null when none are stored.
                        password = MessageUtils.hmacMd5(this.activity.userPassword, this.activity.userEmail.toLowerCase(Locale.US));
                    } else {
                        String[] accountCredentials = MessageUtils2.getAccountCredentials(this.activity);
                        if (accountCredentials != null) {
                            password = accountCredentials[1];
                            this.activity.userEmail = accountCredentials[0];
                        }
                    }
                    this.activity.loginInBackground(this.activity.userEmail, password);
                    Message message = new Message();
                    message.what = 0;
                    this.activity.uiHandler.sendMessage(message);
                    this.activity.deleteSMS(this.activity, this.activity.authToken);
                    // The loop stops at the first match, and the cursor is still closed below.
                    break;
                }
            }
            cursor.close();
        }
    }
}
