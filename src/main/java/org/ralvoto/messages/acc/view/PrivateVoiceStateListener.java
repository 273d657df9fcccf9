package org.ralvoto.messages.acc.view;

import android.view.View;

import org.ralvoto.messages.acc.model.OfflineFileItem;
import org.ralvoto.messages.acc.model.StatusListener;

/**
 * Status callback for voice transfers: refreshes the icon and shows or hides the spinner by
 * direction and status.
 */
final class PrivateVoiceStateListener implements StatusListener {
	final AccPrivateMessageListItem item;

    PrivateVoiceStateListener(
    		AccPrivateMessageListItem item, 
    		OfflineFileItem offlinefileitem
    )
    {
        super();
        this.item = item;
        transfer = offlinefileitem;
    }

    @Override
    public final void onStatusChanged(int status, int percent)
    {
        if (status == 7){
        	AccPrivateMessageListItem accprivatemessagelistitem = item;
            OfflineFileItem offlinefileitem = transfer;
            Boolean boolean1 = Boolean.valueOf(true);
            accprivatemessagelistitem.updateDeliveryIndicator(offlinefileitem);
        }else{
        	AccPrivateMessageListItem accprivatemessagelistitem1 = item;
            OfflineFileItem offlinefileitem1 = transfer;
            Boolean boolean2 = Boolean.valueOf(false);
            accprivatemessagelistitem1.updateDeliveryIndicator(offlinefileitem1);
        }
        // The spinner's visibility is set before the media type check, so non-voice rows still get
        // it shown for outgoing messages.
        if (item.messageItem.incoming)
        {
            item.voiceProgress.setVisibility(View.GONE);
        } else
        {
            item.voiceProgress.setVisibility(View.VISIBLE);
        }
        // The switch below applies only to media type 0.
        if (item.mediaTask.getUserStatus() != 0)
            return;
        switch (status)
        {
        default:
            item.voiceProgress.setVisibility(View.GONE);
            return;

        case 3: // '\003'
            if (item.messageItem.incoming)
            {
                item.styleVoiceBlack();
            } else
            {
                item.styleVoiceWhite();
            }
            item.voiceProgress.setVisibility(View.GONE);
            return;

        // Statuses 1, 2 and 6 leave the spinner as it was set above.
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

    final OfflineFileItem transfer;
}
