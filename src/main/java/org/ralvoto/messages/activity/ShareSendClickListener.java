package org.ralvoto.messages.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;

import java.util.ArrayList;

final class ShareSendClickListener implements View.OnClickListener {

    ShareSendClickListener(final GuideShareAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View arg0) {
        final String msg = this.activity.smsText.getText().toString();
        final String urlTxt = GuideShareAppActivity.getShareLink(this.activity);

        for (int i = 0; i < this.activity.shareItems.size(); i++) {
            try {
                final SmsManager smg = SmsManager.getDefault();
                final PendingIntent sentPI = PendingIntent.getBroadcast(
                        this.activity, 0, new Intent(), 0);

                // Long texts are split; the link is appended to the last part only if it still fits
                if (msg.length() + urlTxt.length() > 70) {
                    final ArrayList<String> div = smg.divideMessage(msg);

                    for (int j = 0; j < div.size(); j++) {
                        String message = div.get(j);

                        if (message != null) {
                            if (j == div.size() - 1) {
                                if (message.length() + urlTxt.length() >= 70) {
                                    smg.sendTextMessage(this.activity.shareItems.get(i), null, message, sentPI, null);
                                    smg.sendTextMessage(this.activity.shareItems.get(i), null, urlTxt, sentPI, null);
                                } else {
                                    message = message + urlTxt;
                                    smg.sendTextMessage(this.activity.shareItems.get(i), null, message, sentPI, null);
                                }
                            } else {
                                smg.sendTextMessage(this.activity.shareItems.get(i), null, message, sentPI, null);
                            }
                        }
                    }
                } else {
                    final String message = msg + urlTxt;

                    smg.sendTextMessage(this.activity.shareItems.get(i), null, message, sentPI, null);
                }
            } catch (final Exception e) {
                ;
            }
        }
        if ("mynumber".equals(this.activity.type)) {
            final Intent in = new Intent(this.activity, GuideThanksActivity.class);

            this.activity.startActivity(in);
            this.activity.finish();
        } else {
            this.activity.finish();
        }
    }

    final GuideShareAppActivity activity;
}
