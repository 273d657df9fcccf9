/*
 * Status callback for an offline file on a private message item. Every status change, whatever its
 * code, calls updateDeliveryIndicator with the file the listener was built for. Status 7 takes its
 * own branch, but both branches make the same call, and percent is not used.
 */
package org.ralvoto.messages.acc.view;

import org.ralvoto.messages.acc.model.OfflineFileItem;
import org.ralvoto.messages.acc.model.StatusListener;

final class PrivateMessageStateListener implements StatusListener {
	final AccPrivateMessageListItem item;

    PrivateMessageStateListener(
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
    }

    final OfflineFileItem transfer;
}
