/*
 * Handles a choice from a message action dialog and forwards it to the XMPP service from MmsApp.
 * It reads the chosen row's adapter id and compares it with fixed ids to pick an action. Three ids
 * pause or cancel the message by its id. Two ids resend the attachment's file. To resend, it first
 * looks up the address in the Emessage provider row for the attachment's SMS id. Service and query
 * failures are printed and swallowed, so the dialog click never throws from them.
 */
package org.ralvoto.messages.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.RemoteException;
import android.widget.ListView;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.provider.ContactInfo;
import org.ralvoto.messages.provider.ContactLookup;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;

final class MessageActionListener implements DialogInterface.OnClickListener {
    final MessageListItem item;

    MessageActionListener(final MessageListItem item) {
        this.item = item;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final ListView lv = ((AlertDialog) dialog).getListView();
        // The branches compare adapter item ids rather than the clicked position, so reordering
        // the dialog rows does not change which action runs.
        final long selectedId = lv.getItemIdAtPosition(which);
        String jid = null;
        final IXMPPScript xmppScript = MmsApp.getXmppScript();
        if (selectedId == 2131166405L) {
            try {
                // The long message id is narrowed to int, so an id of 2147483648 reaches the
                // service as -2147483648.
                xmppScript.pauseMessage((int)this.item.messageItem.id);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else if (selectedId == 2131166408L) {
            try {
                xmppScript.cancelMessage((int)this.item.messageItem.id);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else if (selectedId == 2131166406L) {
            // The address comes from the row matching the attachment's SMS id, not the message id
            // used by pause and cancel.
            Cursor c = null;
            try {
                c = this.item.getContext().getContentResolver().query(EmessageContract.CONTENT_URI, new String[] { "address" }, "_id = ? ", new String[] { String.valueOf(this.item.attachment.getSmsId()) }, null);
                // An empty or null cursor leaves jid null, and the send below is skipped.
                if (c != null && c.moveToFirst()) {
                    jid = c.getString(c.getColumnIndex("address"));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                jid = null;
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }
            if (jid != null) {
                try {
                    // The false flag distinguishes this plain resend from the contact-based send
                    // below, which passes true.
                    xmppScript.sendFile(jid, this.item.attachment.getFilePath(), (int)this.item.attachment.getSmsId(), false, null);
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        else if (selectedId == 2131166407L) {
            try {
                // This id triggers the same cancelMessage call as the earlier cancel branch.
                xmppScript.cancelMessage((int)this.item.messageItem.id);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else if (selectedId == 2131165798L) {
            String extra = null;
            Cursor c = null;
            try {
                // Both the address and the emessage_address are read so either sending route below
                // can be taken.
                c = this.item.getContext().getContentResolver().query(EmessageContract.CONTENT_URI, new String[] { "address", "emessage_address" }, "_id = ? ", new String[] { String.valueOf(this.item.attachment.getSmsId()) }, null);
                if (c != null && c.moveToFirst()) {
                    jid = c.getString(c.getColumnIndex("address"));
                    extra = c.getString(c.getColumnIndex("emessage_address"));
                }
                else {
                    // With no matching row both values are cleared, so neither send below runs.
                    jid = null;
                    extra = null;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                extra = null;
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }
            // A user status of 0 sends through a jid built from the contact found for
            // emessage_address; any other status uses the stored address.
            if (this.item.attachment.getUserStatus() == 0) {
                if (extra != null) {
                    final ContactInfo contactInfo = ContactLookup.lookupContact(this.item.getContext(), extra);
                    if (contactInfo != null) {
                        // The jid combines emessage_address, a fixed server name and the contact's
                        // user name and device id; with no contact nothing is sent.
                        jid = XmppUtils.buildJid(extra, "xmpp.chat.example", contactInfo.getUserName(), contactInfo.getDeviceId());
                        try {
                            MmsApp.getXmppScript().sendFile(jid, this.item.attachment.getFilePath(), (int)this.item.attachment.getSmsId(), true, null);
                        }
                        catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
            else {
                // A query failure leaves jid at whatever value it had before, and the send runs
                // only if that value is not null.
                if (jid != null) {
                    try {
                        MmsApp.getXmppScript().sendFile(jid, this.item.attachment.getFilePath(), (int)this.item.attachment.getSmsId(), false, null);
                    }
                    catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
            }
        }
    }
}
