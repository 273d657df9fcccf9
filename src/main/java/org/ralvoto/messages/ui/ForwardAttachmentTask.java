package org.ralvoto.messages.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import org.ralvoto.messages.mms.MmsException;
import org.ralvoto.messages.mms.pdu.PduBodyContents;
import org.ralvoto.messages.mms.pdu.PduPart;
import org.ralvoto.messages.model.PduBody;

/**
 * Attaches what is forwarded: every part of a forwarded multimedia message, or the file itself.
 * The uris go to the compose handler, which attaches them on the main thread.
 */
final class ForwardAttachmentTask implements Runnable {
    final ComposeMessageActivity activity;
    final Uri uri;
    final Boolean forwarded;

    ForwardAttachmentTask(final ComposeMessageActivity activity, final Uri uri, final Boolean forwarded) {
        this.activity = activity;
        this.uri = uri;
        this.forwarded = forwarded;
    }

    @Override
    public final void run() {
        if (!this.forwarded.booleanValue()) {
            post(this.uri);
            return;
        }
        try {
            PduBodyContents body = PduBody.getPduBody(this.activity.appContext, this.uri);
            for (int i = 0; i < body.getPartsNum(); i++) {
                PduPart part = body.getPart(i);
                if (part.getDataUri() != null) {
                    post(part.getDataUri());
                }
            }
        } catch (MmsException e) {
            e.printStackTrace();
        }
    }

    private void post(Uri part) {
        Message msg = Message.obtain();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("uri", part.toString());
        bundle.putBoolean("append", true);
        msg.setData(bundle);
        this.activity.mComposeMessageHandler.sendMessage(msg);
    }
}
