/*
 * Turns a choice in an occupant's context-menu dialog into a Message for the owner's
 * msgListHandler, or opens a personal page. setContact must run before any click, because the
 * contact's recordId is read first. The nickname may still be null and is then stored as null. The
 * row's adapter item id, not its position, picks the action, and the dialog is dismissed
 * afterwards in every case.
 */
package org.ralvoto.messages.acc.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import org.ralvoto.messages.acc.model.OfflineFileRowItem;
import org.ralvoto.messages.xmpp.XmppUtils;

final class MessageMenuClickListener
    implements android.content.DialogInterface.OnClickListener
{

    private MessageMenuClickListener(EucMessageListItem euc)
    {
        owner = euc;
    }

    // Package-visible constructor; the byte argument carries no meaning
    MessageMenuClickListener(EucMessageListItem euc, byte ignored)
    {
        this(euc);
    }

    public final void setNickname(String s)
    {
        nickname = s;
    }

    public final void setContact(OfflineFileRowItem item)
    {
        contact = item;
    }

    public final void onClick(DialogInterface dialogInterface, int i)
    {
        AlertDialog dialog = (AlertDialog)dialogInterface;
        // Ids outside 0 to 3 send nothing and only dismiss the dialog.
        long itemId = dialog.getListView().getItemIdAtPosition(i);
        long contactId = contact.recordId;
        // The Message is built up front but is sent only for ids 0, 1 and 2.
        Message message = new Message();
        // Id 0 sends what 1, carrying the contact's record id, the nickname and the occupant id
        // resolved through the contact manager.
        if(itemId == 0L)
        {
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putLong("contactId", contactId);
            bundle.putString("nickname", nickname);
            bundle.putString("occupantId", owner.contactManager.getOccupantIdById(contactId));
            message.setData(bundle);
            owner.msgListHandler.sendMessage(message);
        } else
        if(itemId == 1L)
        {
            message.what = 3;
            Bundle bundle = new Bundle();
            bundle.putString("nickname", nickname);
            message.setData(bundle);
            owner.msgListHandler.sendMessage(message);
        } else
        if(itemId == 2L)
        {
            Bundle bundle = new Bundle();
            String occupantId = owner.contactManager.getOccupantIdById(contactId);
            String hashedId = XmppUtils.getCachedHash(owner.roomJid, occupantId);
            if(owner.contactManager.isOccupantDisabled(hashedId))
            {
                Boolean disabled = Boolean.valueOf(false);
                bundle.putBoolean("isDisable", false);
                owner.contactManager.setOccupantDisable(hashedId, disabled);
            } else
            {
                Boolean disabled = Boolean.valueOf(true);
                bundle.putBoolean("isDisable", true);
                owner.contactManager.setOccupantDisable(hashedId, disabled);
            }
            message.what = 7;
            // The handler receives the hashed id, the same key the disabled flag is stored under.
            bundle.putString("occupantId", hashedId);
            message.setData(bundle);
            owner.msgListHandler.sendMessage(message);
        } else
        if(itemId == 3L)
        {
            OfflineFileRowItem record = contact;
            owner.openPersonalPage(record);
        }
        dialog.dismiss();
    }

    OfflineFileRowItem contact;
    String nickname;
    final EucMessageListItem owner;

}
