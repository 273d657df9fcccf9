package org.ralvoto.messages.transaction;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.ralvoto.messages.mms.MmsException;

/**
 * The quick reply of the phone's call screen ("respond via message"): sends the intent's text as
 * SMS to the numbers of its sms:, smsto:, mms: or mmsto: address.
 */
public class RespondViaMessageService extends IntentService {

    public RespondViaMessageService() {
        super("RespondViaMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String text = intent == null ? null : intent.getStringExtra(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(text) || intent.getData() == null) {
            return;
        }
        String[] dests = intent.getData().getSchemeSpecificPart().split("\\?")[0].split("[,;]");
        try {
            new SmsMessageSender(this, dests, text, 0L).sendMessage(0L);
        } catch (MmsException e) {
            Log.e("RespondViaMessageService", "quick reply not sent", e);
        }
    }
}
