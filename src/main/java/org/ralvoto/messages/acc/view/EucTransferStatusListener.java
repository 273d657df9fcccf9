/*
 * Status callback for a voice transfer on a Euc list item. Each change first refreshes the status
 * indicator, then sets the voice progress view's visibility by message direction. After that, only
 * while the attachment's user status is 0, it adjusts the view by status code.
 */
package org.ralvoto.messages.acc.view;

import android.view.View;

import org.ralvoto.messages.acc.model.OfflineFileRowItem;
import org.ralvoto.messages.acc.model.StatusListener2;

/**
 * Euc version of the voice transfer status callback; same status handling as
 * PrivateVoiceStateListener.
 */
final class EucTransferStatusListener implements StatusListener2 {
	final EucMessageListItem item;

    EucTransferStatusListener(EucMessageListItem eucmessagelistitem, OfflineFileRowItem offlinefilerowitem)
    {
        item = eucmessagelistitem;
        transfer = offlinefilerowitem;
    }

    @Override
    public final void onStatusChanged(int status, int percent)
    {
        if (status == 7){
        	EucMessageListItem eucmessagelistitem = item;
            OfflineFileRowItem offlinefilerowitem = transfer;
            Boolean boolean1 = Boolean.valueOf(true);
            eucmessagelistitem.updateStatusIndicator(offlinefilerowitem);
        }else{
        	EucMessageListItem eucmessagelistitem1 = item;
            OfflineFileRowItem offlinefilerowitem1 = transfer;
            Boolean boolean2 = Boolean.valueOf(false);
            eucmessagelistitem1.updateStatusIndicator(offlinefilerowitem1);
        }
        // Incoming messages hide the progress view and outgoing ones show it; the switch below may
        // still hide it.
        if (item.messageItem.incoming)
        {
            item.voiceProgress.setVisibility(View.GONE);
        } else
        {
            item.voiceProgress.setVisibility(View.VISIBLE);
        }
        // With a non-zero user status the method stops here and keeps the visibility that was just
        // set.
        if (item.attachment.getUserStatus() != 0)
            return;
        // Status 3 sets the voice text colour by direction (black when incoming, white when
        // outgoing) and hides progress. Statuses 1, 2 and 6 keep the visibility set above, and 4,
        // 5 and any unlisted code hide it.
        switch (status)
        {
        default:
            item.voiceProgress.setVisibility(View.GONE);
            return;

        case 3: // '\003'
            if (item.messageItem.incoming)
            {
                item.setVoiceTextBlack();
            } else
            {
                item.setVoiceTextWhite();
            }
            item.voiceProgress.setVisibility(View.GONE);
            return;

        case 1: // '\001'
        case 2: // '\002'
        case 6: // '\006'
            return;

        case 4: // '\004'
            item.voiceProgress.setVisibility(View.GONE);
            return;

        case 5: // '\005'
        	item.voiceProgress.setVisibility(View.GONE);
            break;
        }
    }

    final OfflineFileRowItem transfer;
}
