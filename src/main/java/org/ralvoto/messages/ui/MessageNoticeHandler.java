/*
 * Applies the results of the notice-row background threads on the handler's thread. Case 2
 * refreshes the occupant's personal section and case 4 binds a chat room. Case 1001 records an
 * allow, reject or block action, and case 1002 only refreshes the bottom buttons. The row from
 * getObject gates all the work, but most updates go through the listItem field.
 */
package org.ralvoto.messages.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages.xmpp.PermissionAction;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

final class MessageNoticeHandler extends MessageNoticeHandlerBase {

	final MessageNoticeListItem listItem;

	MessageNoticeHandler(final MessageNoticeListItem messageNoticeListItem,
			final MessageNoticeListItem messageNoticeListItem1) {
		super(messageNoticeListItem1);
		this.listItem = messageNoticeListItem;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// If the bound row is gone, every message is dropped.
		MessageNoticeListItem item = (MessageNoticeListItem) getObject();
		if (item != null) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 2: {
				RalvotoUserProfile profile = (RalvotoUserProfile) msg.obj;
				// The profile is applied only if its MD5 occupant id matches this notice's
				// occupant id, so a profile for another notice is ignored.
				if (profile != null
						&& this.listItem.notice.getOccupantId().equals(profile.getMd5OccupantId())) {

					// The occupant is reloaded from accManager rather than built from the profile.
					this.listItem.occupant = this.listItem.accManager
							.getOccupantByOccupantId(this.listItem.notice
									.getOccupantId());
					if (this.listItem.occupant != null) {

						// 显示Personal底栏
						if (TextUtils
								.isEmpty(this.listItem.occupant
										.getOccupantName())) {
							this.listItem.clearPersonal();
						} else {
							this.listItem.contentLayout2
									.setVisibility(View.VISIBLE);
						}

						MessageNoticeListItem.bindPersonal(
								this.listItem, this.listItem.occupant);
					} else {
						this.listItem.clearPersonal();
					}
				}
				break;
			}
			case 4: {
				ChatMessage msgRoom = (ChatMessage) msg.obj;
				final String jidStr = msgRoom.getBody();
				// The room is bound only if the message body equals the chatroom jid of this
				// notice's account name.
				final String jid = XmppUtils.toChatroomJid(this.listItem.notice.getAccName());
				if (jid.equals(jidStr)) {
					item.bindRoom(msgRoom, jid);
					item.room = msgRoom;
				}
				break;
			}

			case 1001:
				if (data != null) {
					String pStr = data.getString("tag");
					// Each action hides the buttons and shows its result text. It stores status 8
					// (allow), 9 (reject) or 10 (block) and copies that status into mmsType so the
					// row matches the store. Any other tag changes nothing here.
					if (PermissionAction.ALLOW.toString().equals(pStr)) {
						this.listItem.bottomButtons.setVisibility(View.GONE);
						this.listItem.bottomTextButton
								.setText(R.string.em_acc_notice_action_result_allowed);
						this.listItem.bottomTextButton.setVisibility(View.VISIBLE);
						MessageStore.getInstance(this.listItem.context)
								.setEmessageStatus(this.listItem.messageItem.id, 8);
						this.listItem.messageItem.mmsType = 8;
						// Only ALLOW updates the contact from the notice.
						ContactHelper.updateContactFromNotice(this.listItem.context,
								this.listItem.notice);
					} else if (PermissionAction.REJECT.toString().equals(pStr)) {
						this.listItem.bottomButtons.setVisibility(View.GONE);
						this.listItem.bottomTextButton
								.setText(R.string.em_acc_notice_action_result_rejected);
						this.listItem.bottomTextButton.setVisibility(View.VISIBLE);
						MessageStore.getInstance(this.listItem.context)
								.setEmessageStatus(this.listItem.messageItem.id, 9);
						this.listItem.messageItem.mmsType = 9;
					} else if (PermissionAction.BLOCK.toString().equals(pStr)) {
						this.listItem.bottomButtons.setVisibility(View.GONE);
						this.listItem.bottomTextButton
								.setText(R.string.em_acc_notice_action_result_blocked);
						this.listItem.bottomTextButton.setVisibility(View.VISIBLE);
						MessageStore.getInstance(this.listItem.context)
								.setEmessageStatus(this.listItem.messageItem.id, 10);
						this.listItem.messageItem.mmsType = 10;
					}
				}
				// This runs for case 1001 whatever the tag was.
				MessageNoticeListItem.refreshBottomButtons(this.listItem);
				break;

			case 1002:
				MessageNoticeListItem.refreshBottomButtons(this.listItem);
				break;
			}
		}
	}
}
