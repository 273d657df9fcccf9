/*
 * Status callback tied to one file record. On every status change it asks the owning item to
 * refresh its status indicator from that record, and status 7 ends in the same call as every other
 * status.
 */
package org.ralvoto.messages.acc.view;

import org.ralvoto.messages.acc.model.OfflineFileRowItem;
import org.ralvoto.messages.acc.model.StatusListener2;

final class TransferStateListener implements StatusListener2
{
    TransferStateListener(EucMessageListItem euc, OfflineFileRowItem record)
    {
		owner = euc;
		progressOwner = record;
    }

    /**
     * The record captured at construction is passed, not the item's current message, so a listener
     * that outlives a rebind still reports its own record.
     */
    public final void onStatusChanged(int status, int progress)
    {
        if(status == 7)
        {
        	EucMessageListItem euc = owner;
        	OfflineFileRowItem record = progressOwner;
        	Boolean.valueOf(true);
            euc.updateStatusIndicator(record);
        } else
        {
        	EucMessageListItem euc = owner;
        	OfflineFileRowItem record = progressOwner;
        	Boolean.valueOf(false);
        	
            euc.updateStatusIndicator(record);
        }
    }

    final EucMessageListItem owner;
	private final OfflineFileRowItem progressOwner;
}
