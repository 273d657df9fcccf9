package org.ralvoto.messages.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.ralvoto.messages.acc.chat.RevelationFragment;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class AccActivity$EucStatusReceiver
extends BroadcastReceiver {
    final AccActivity activity;

    public AccActivity$EucStatusReceiver(AccActivity accActivity) {
        super();
        this.activity = accActivity;
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        int index = 0;
        if (pIntent.getAction().equals("xmpp_receiver_broadcast")) {
            int type = pIntent.getIntExtra("xmpp_type", 0);
            String mucRoom = pIntent.getStringExtra("xmpp_mucroom");
            String from = pIntent.getStringExtra("xmpp_from");
            switch (type) {
                case 1: {
                    this.activity.eucId.equals(mucRoom);
                    break;
                }
                case 2: {
                    if (this.activity.eucId.equals(mucRoom)) {
                        if (AttachmentCodec.isEncodedAttachment(pIntent.getStringExtra("xmpp_text"))) {
                            RevelationFragment.forceNetLoad = true;
                            if (activity.currentTab != 0) {
                                this.activity.pages.get(0).getDetailView().setVisibility(0);
                                MessageStatusWriter.setUnreadFlag(this.activity.context, this.activity.eucId, true);
                                this.activity.pages.get(0).setSelected(true);
                                new Handler().post(new RevelationUnreadTask(this));
                                this.activity.revelationUnread = true;
                                break;
                            }
                            MessageStatusWriter.setUnreadFlag(this.activity.context, this.activity.eucId, false);
                            this.activity.pages.get(0).getDetailView().setVisibility(8);
                            this.activity.pages.get(0).setSelected(false);
                            break;
                        }
                        String resource = XmppUtils.getResource(from);
                        if (!(this.activity.eucDBManager.isOccupantDisabled(XmppUtils.truncateTo32(resource)) || pIntent.getBooleanExtra("xmpp_muc_owner", false))) {
                            if (activity.currentTab != 1) {
                                this.activity.pages.get(1).getDetailView().setVisibility(0);
                                this.activity.pages.get(1).setSelected(true);
                                new Handler().post(new PublicChatUnreadTask(this));
                                break;
                            }
                            this.activity.pages.get(1).getDetailView().setVisibility(8);
                            this.activity.pages.get(1).setSelected(false);
                        }
                    }
                    break;
                }
                case 4: {
                    if (pIntent.getBooleanExtra("xmpp_error_mucnoexist", false) && this.activity.eucId.equals(mucRoom)) {
                        this.activity.finish();
                    }
                    break;
                }
                case 14: 
                case 15: {
                    AccActivity.onConnectionLost(this.activity, pContext);
                    break;
                }
                case 60: {
                    if (this.activity.eucId.equals(mucRoom)) {
                        this.activity.loadGroupInfo();
                        String subject = pIntent.getStringExtra("xmpp_subject");
                        String occupantId = XmppUtils.getResource(from);
                        synchronized (this) {
                            int count = this.activity.members.size();
                            while (index < count) {
                                if (!this.activity.members.get(index).getOccupantId().equals(occupantId)) {
                                    index++;
                                    continue;
                                }
                                if (this.activity.members.get(index).getOccupantName() != null) {
                                    ChatMessage messageRecord = new ChatMessage();
                                    messageRecord.setRoomId(this.activity.current_room_id);
                                    messageRecord.setContactId(this.activity.members.get(index).getId());
                                    messageRecord.setContentType(5);
                                    messageRecord.setContent(this.activity.getResources().getString(R.string.em_gc_event_subject_change, this.activity.members.get(index).getOccupantName() + "\n", subject));
                                    messageRecord.setHasEmoji(false);
                                    messageRecord.setSendDate(System.currentTimeMillis());
                                    this.activity.eucDBManager.insertMessage(messageRecord, false);
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                case 67: {
                    if (this.activity.eucId.equals(mucRoom)) {
                        this.activity.finish();
                    }
                    break;
                }
                case 81: {
                    String participant = pIntent.getStringExtra("xmpp_muc_participant");
                    if (this.activity.eucId.equals(mucRoom)) {
                        String occupantId = XmppUtils.getResource(participant);
                        String cacheKey = XmppUtils.getCachedHash(this.activity.eucId, occupantId);
                        this.activity.contactsCache.remove(cacheKey);
                        synchronized (this) {
                            int count = this.activity.members.size();
                            int i = 0;
                            while (true) {
                                if (i >= count) {
                                    // the participant is not yet a known member
                                    index = 1;
                                    break;
                                }
                                String memberId = this.activity.members.get(i).getOccupantId();
                                if (memberId != null && memberId.equals(occupantId)) {
                                    break;
                                }
                                i++;
                            }
                        }
                        if (index != 0) {
                            AccActivity.updateOccupant(this.activity, R.string.em_gc_event_user_enter, occupantId);
                        }
                        this.activity.refreshMembers();
                    }
                    break;
                }
                case 82: {
                    if (this.activity.eucId.equals(mucRoom)) {
                        String occupantId = XmppUtils.getResource(pIntent.getStringExtra("xmpp_muc_participant"));
                        synchronized (this) {
                            int count = this.activity.members.size();
                            while (index < count) {
                                String memberId = this.activity.members.get(index).getOccupantId();
                                if (memberId == null || !memberId.equals(occupantId)) {
                                    index++;
                                    continue;
                                }
                                if (this.activity.members.get(index).getOccupantName() != null) {
                                    AccActivity.insertEventMessage(this.activity, R.string.em_gc_event_user_leave, this.activity.members.get(index).getOccupantName(), occupantId, false);
                                }
                                break;
                            }
                        }
                        this.activity.refreshMembers();
                    }
                    break;
                }
                case 83: {
                    if (this.activity.eucId.equals(mucRoom)) {
                        String occupantId = XmppUtils.getResource(pIntent.getStringExtra("xmpp_muc_participant"));
                        synchronized (this) {
                            int count = this.activity.members.size();
                            for (; index < count; index++) {
                                if (this.activity.members.get(index).getOccupantId().equals(occupantId) && this.activity.members.get(index).getOccupantName() != null) {
                                    AccActivity.insertEventMessage(this.activity, R.string.em_gc_event_kickout, this.activity.members.get(index).getOccupantName(), occupantId, false);
                                    break;
                                }
                            }
                        }
                        this.activity.refreshMembers();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
