package org.ralvoto.messages.ui;

import android.content.ContentUris;
import android.net.Uri;

import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages.mms.pdu.PduPart;
import org.ralvoto.messages.mms.pdu.PduStore;

/**
 * Stores a picked part into the draft MMS and reports the result code.
 */
final class AttachmentResizeCallback implements ResizeCallback {
    AttachmentResizeCallback(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    @Override
    public final void onPartAttached(PduPart part, boolean append) {
        // Any failure path reports -1.
        int result = -1;
        if(part == null) {
            this.cMA.updateSendResult(-1);
        }
        else {
            PduStore pduStore = PduStore.getInstance(this.cMA);
            // Passing true to ensureMessageUri gives the part a message to attach to.
            Uri uri = this.cMA.mWorkingMessage.ensureMessageUri(true);
            try {
                Uri headers = pduStore.persistPart(part, ContentUris.parseId(uri));
                result = this.cMA.mWorkingMessage.setAttachment(1, headers, append);
            }
            catch(PduParseException e) {
                // result stays -1
            }

            this.cMA.updateSendResult(result);
        }
    }

    final ComposeMessageActivity cMA;
}
