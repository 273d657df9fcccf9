/*
 * Drives the file-transfer row of a private message item from status callbacks. Each change shows
 * the progress bar at the given percent, greys the delivery text and refreshes the delivery
 * indicator, then sets the alert text for that status. It also updates the shared
 * MessageListAdapter.pendingItems collection of record ids, adding the id on status 1 and removing
 * it on status 3.
 */
package org.ralvoto.messages.acc.view;

import org.ralvoto.messages.acc.adapter.MessageListAdapter;
import org.ralvoto.messages.acc.model.OfflineFileItem;
import org.ralvoto.messages.acc.model.StatusListener;
import org.ralvoto.messages7.R;

final class PrivateTransferListener implements StatusListener {
	final AccPrivateMessageListItem item;

    PrivateTransferListener(AccPrivateMessageListItem item, OfflineFileItem offlinefileitem)
    {
        super();
        this.item = item;
        transfer = offlinefileitem;
    }

    @Override
    public final void onStatusChanged(int status, int percent)
    {
        item.fileProgressBar.setProgress(percent);
        // 0 is View.VISIBLE; the 8 used for status 3 below is View.GONE.
        item.fileProgressBar.setVisibility(0);
        item.deliveredIndicatorText.setTextColor(
                item.getContext().getResources().getColor(R.color.ios_navigation_bar_text_shadow_color));
        AccPrivateMessageListItem accprivatemessagelistitem = item;
        OfflineFileItem offlinefileitem = transfer;
        Boolean boolean1 = Boolean.valueOf(false);
        accprivatemessagelistitem.updateDeliveryIndicator(offlinefileitem);
        // pendingItems holds record ids as strings, so the id is converted before it is looked up,
        // added or removed.
        String s = String.valueOf(item.mediaTask.getRecordId());
        switch (status)
        {
        case 1: // '\001'
            // The contains check keeps repeated status-1 callbacks from adding the same id more
            // than once.
            if (!MessageListAdapter.pendingItems.contains(s))
                MessageListAdapter.pendingItems.add(s);
            if (item.messageItem.incoming)
            {
                item.fileAlert.setText(R.string.em_being_downloading);
                // -16777216 equals Color.BLACK and -1 equals Color.WHITE, so incoming rows get
                // black text and outgoing rows get white text.
                item.fileAlert.setTextColor(-16777216);
                item.fileName.setTextColor(-16777216);
                item.fileSize.setTextColor(-16777216);
            } else
            {
                item.fileAlert.setText(R.string.em_uploading);
                item.fileAlert.setTextColor(-1);
                item.fileName.setTextColor(-1);
                item.fileSize.setTextColor(-1);
            }
            item.fileImageView.setVisibility(0);
            break;

        case 3: // '\003'
            // Status 3 is the only case that hides the progress bar, which every call above had
            // made visible.
            MessageListAdapter.pendingItems.remove(s);
            item.fileAlert.setText(R.string.em_is_upload_done);
            item.fileProgressBar.setVisibility(8);
            break;

        case 2: // '\002'
            item.fileAlert.setText(R.string.em_paused);
            break;

        case 4: // '\004'
            item.fileAlert.setText(R.string.em_aborted);
            break;

        case 5: // '\005'
            item.fileAlert.setText(R.string.em_aborted_by_other);
            break;

        case 6: // '\006'
            item.fileAlert.setText(R.string.em_wait_for_transfer);
            break;

        // Codes outside 1 to 6, including 0 and 7, show a failure text chosen by direction.
        default:
            if (item.messageItem.incoming)
                item.fileAlert.setText(R.string.em_failed_to_download);
            else
                item.fileAlert.setText(R.string.em_upload_fail);
            break;
        }
    }

    final OfflineFileItem transfer;
}
