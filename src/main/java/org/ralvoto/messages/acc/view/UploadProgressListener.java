/*
 * Updates a file row's transfer views for one record on each status callback. Every call shows the
 * progress bar at the given progress and refreshes the status indicator; the status then picks the
 * alert text. The record id, as a string, stays in MessageListAdapter.pendingItems from status 1
 * until status 3.
 */
package org.ralvoto.messages.acc.view;

import org.ralvoto.messages.acc.adapter.MessageListAdapter;
import org.ralvoto.messages.acc.model.OfflineFileRowItem;
import org.ralvoto.messages.acc.model.StatusListener2;
import org.ralvoto.messages7.R;

final class UploadProgressListener implements StatusListener2
{
    UploadProgressListener(EucMessageListItem euc, OfflineFileRowItem record)
    {
    	owner = euc;
    	progressOwner = record;
    }

    public final void onStatusChanged(int status, int progress)
    {
        // Visibility 0 is VISIBLE, so every callback shows the bar; status 3 below hides it again
        // within the same call.
        owner.fileProgress.setProgress(progress);
        owner.fileProgress.setVisibility(0);
        owner.deliveredText.setTextColor(owner.getContext().getResources().getColor(R.color.ios_navigation_bar_text_shadow_color));
        EucMessageListItem euc = owner;
        OfflineFileRowItem record = progressOwner;
        Boolean.valueOf(false);
        euc.updateStatusIndicator(record);
        // This string is the key shared with MessageListAdapter.pendingItems.
        String s = String.valueOf(owner.attachment.getRecordId());
        switch (status)
        {
		// For status 1, the contains check keeps repeated callbacks from adding the id twice.
		case 1: // '\001'
	        if(!MessageListAdapter.pendingItems.contains(s))
	            MessageListAdapter.pendingItems.add(s);
	        if(owner.messageItem.incoming)
	        {
	            owner.fileAlert.setText(R.string.em_being_downloading);
	            // Incoming rows get opaque black text (-16777216 is 0xFF000000); outgoing rows get
	            // white (-1).
	            owner.fileAlert.setTextColor(-16777216);
	            owner.fileName.setTextColor(-16777216);
	            owner.fileSize.setTextColor(-16777216);
	        } else
	        {
	            owner.fileAlert.setText(R.string.em_uploading);
	            owner.fileAlert.setTextColor(-1);
	            owner.fileName.setTextColor(-1);
	            owner.fileSize.setTextColor(-1);
	        }
	        owner.fileImage.setVisibility(0);
	        break;
	
		case 2: // '\002'
	        owner.fileAlert.setText(R.string.em_paused);
	        break;
	
		case 4: // '\004'
        owner.fileAlert.setText(R.string.em_aborted);
        break;
        
		case 5: // '\005'
	        owner.fileAlert.setText(R.string.em_aborted_by_other);
	        break;
	
		case 3: // '\003'
	        // Status 3 removes the pending id and hides the bar, 8 being GONE.
	        MessageListAdapter.pendingItems.remove(s);
	        owner.fileAlert.setText(R.string.em_is_upload_done);
	        owner.fileProgress.setVisibility(8);
	        break;
	
		case 6: // '\006'
	        owner.fileAlert.setText(R.string.em_wait_for_transfer);
	        break;

		// Status 0, status 7 and any value not listed above land here and show the failure text
		// for the direction of transfer.
		default:
	        if(owner.messageItem.incoming)
	            owner.fileAlert.setText(R.string.em_failed_to_download);
	        else
	            owner.fileAlert.setText(R.string.em_upload_fail);
	        break;
	    }
        
    }

    final EucMessageListItem owner;
	private final OfflineFileRowItem progressOwner;
}
