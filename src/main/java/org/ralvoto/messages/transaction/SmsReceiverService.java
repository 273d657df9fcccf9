package org.ralvoto.messages.transaction;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import org.ralvoto.messages.provider.SmsMmsManager;

/**
 * Stores received SMS in the phone's inbox, moves sent SMS to the sent or failed box, and then
 * brings the local store up to date. Work runs in order on the service's own thread.
 */
public class SmsReceiverService extends Service {
    public static final String SMS_SENT_ACTION = "org.ralvoto.messages.transaction.MESSAGE_SENT";
    public static final String EMS_STATUS_ACTION = "org.ralvoto.messages.transaction.EMS_STATUS";
    private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private static final String SMS_DELIVER_ACTION = "android.provider.Telephony.SMS_DELIVER";
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    private HandlerThread thread;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("SmsReceiverService");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleIntent((Intent) msg.obj);
                stopSelf(msg.arg1);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // The default SMS app stores what SMS_DELIVER brings; the copy of SMS_RECEIVED then goes
        // to every app and is not stored again.
        if (SMS_DELIVER_ACTION.equals(action) || SMS_RECEIVED_ACTION.equals(action)
                && !getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
            handleSmsReceived(intent);
        } else if (SMS_SENT_ACTION.equals(action)) {
            handleSmsSent(intent);
        }
    }

    private void handleSmsReceived(Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0 || messages[0] == null) {
            return;
        }
        SmsMessage first = messages[0];
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < messages.length; i++) {
            if (messages[i] != null && messages[i].getDisplayMessageBody() != null) {
                body.append(messages[i].getDisplayMessageBody());
            }
        }
        ContentValues values = new ContentValues();
        values.put("address", first.getDisplayOriginatingAddress());
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        values.put("date_sent", Long.valueOf(first.getTimestampMillis()));
        values.put("protocol", Integer.valueOf(first.getProtocolIdentifier()));
        values.put("read", Integer.valueOf(0));
        values.put("seen", Integer.valueOf(0));
        values.put("type", Integer.valueOf(1));
        values.put("reply_path_present", Integer.valueOf(first.isReplyPathPresent() ? 1 : 0));
        values.put("service_center", first.getServiceCenterAddress());
        if (first.getPseudoSubject() != null && first.getPseudoSubject().length() > 0) {
            values.put("subject", first.getPseudoSubject());
        }
        values.put("body", body.toString());
        getContentResolver().insert(INBOX_URI, values);
        SmsMmsManager.getInstance(getApplicationContext()).syncMessages();
    }

    /**
     * The sent result of the message at the intent's URI: sent box (2) on success, failed box
     * (5) otherwise; the screens hear of it through SMS_SENT_ACTION.
     */
    private void handleSmsSent(Intent intent) {
        Uri uri = intent.getData();
        int result = intent.getIntExtra("result", Activity.RESULT_CANCELED);
        if (uri != null && intent.getBooleanExtra("last_part", true)) {
            ContentValues values = new ContentValues(3);
            values.put("type", Integer.valueOf(result == Activity.RESULT_OK ? 2 : 5));
            values.put("error_code", Integer.valueOf(result == Activity.RESULT_OK ? 0 : result));
            // As the platform does, a message moved to the failed box is unread, so its notice is posted.
            values.put("read", Integer.valueOf(result == Activity.RESULT_OK ? 1 : 0));
            getContentResolver().update(uri, values, null, null);
            SmsMmsManager.getInstance(getApplicationContext()).syncMessages();
            if (result != Activity.RESULT_OK) {
                MessagingNotification.updateAllNotifications(getApplicationContext());
            }
        }
        // No data: the title bar's filter names only the action.
        Intent status = new Intent(SMS_SENT_ACTION);
        status.putExtra("result", result);
        status.setPackage(getPackageName());
        // The title bar reads the send result as the broadcast's result code.
        sendOrderedBroadcast(status, null, null, null, result, null, null);
    }
}
