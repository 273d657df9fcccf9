package org.ralvoto.messages.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.ralvoto.messages7.R;

final class SendSmsSpan extends ClickableSpan {

    public SendSmsSpan(final GuideRalvotoIdActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void updateDrawState(final TextPaint ds) {
        if (this.activity.userInteracted) {
            ds.setColor(this.activity.getResources().getColor(
                    R.color.send_button_disable));
        } else {
            ds.setColor(this.activity.getResources().getColor(R.color.title_bar_text_color));
        }
        ds.setUnderlineText(false);
    }

    @Override
    public final void onClick(final View arg0) {
        if (!this.activity.userInteracted) {
            GuideRalvotoIdActivity.markUserInteracted(this.activity);
            try {
                final SmsManager smg = SmsManager.getDefault();
                final String num = "5550100";
                final String msg = "zc";
                final PendingIntent sentPI = PendingIntent.getBroadcast(this.activity, 0,
                        new Intent(), 0);

                smg.sendTextMessage(num, null, msg, sentPI, null);

                final TextView tv = (TextView) arg0;

                Thread.sleep(1000);
                tv.invalidate();
            } catch (final Exception e) {
            }
        }
    }

    final GuideRalvotoIdActivity activity;
}
