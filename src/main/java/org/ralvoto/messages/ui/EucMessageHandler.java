package org.ralvoto.messages.ui;

import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.widget.FmRecordEditText;
import org.ralvoto.messages7.R;

/**
 * Handler of the room screen: a finished voice recording goes into the input, and a shared
 * location (15) is sent; 16 and 17 mean no location could be had.
 */
final class EucMessageHandler extends WeakHandler {
    final EucMessageActivity activity;

    EucMessageHandler(EucMessageActivity activity, EucMessageActivity target) {
        super(target);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        EucMessageActivity target = (EucMessageActivity) getObject();
        if (target == null) {
            return;
        }
        switch (msg.what) {
            case FmRecordEditText.SEND_RECORDER_MSG:
                MessageUtils.insertFileSpan(target, target.recordEditText.getRecorderFilePath(), target.messageEditText);
                break;
            case 15: {
                target.dismissLoadDialog();
                String location = (String) msg.obj;
                if (TextUtils.isEmpty(location)) {
                    Toast.makeText(target, R.string.em_no_location, Toast.LENGTH_LONG).show();
                } else {
                    EucMessageActivity.dispatchTextMessage(target, MessageUtils.appendUnknownLocation(target, location));
                }
                break;
            }
            case 16:
            case 17:
                target.dismissLoadDialog();
                Toast.makeText(target, R.string.em_no_location, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
