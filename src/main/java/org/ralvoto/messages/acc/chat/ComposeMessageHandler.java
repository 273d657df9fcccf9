/*
 * Handles events that message list items post to ComposeFragment's refHandler, looking the
 * fragment up through the inherited weak reference first. what 1 opens a private conversation page
 * with a room occupant, creating or re-showing its stored record. what 2 opens the action menu for
 * a cached message item. what 3 passes a nickname to the host for an @ mention, and what 7 reports
 * an occupant's mute status.
 */
package org.ralvoto.messages.acc.chat;

import android.content.ContentUris;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.acc.model.ChatItemHolder;
import org.ralvoto.messages.acc.model.OfflineFileRowItem;
import org.ralvoto.messages.acc.model.TransferStats;

final class ComposeMessageHandler extends FragmentRefHandler {

	final ComposeFragment fragment;
	
	ComposeMessageHandler(ComposeFragment fragment, ComposeFragment ref) {
		super(ref);
		this.fragment = fragment;
	}

	
	@Override
	public final void handleMessage(Message msg) {

		ComposeFragment mc = (ComposeFragment) this.getObject();
		
		if( null == mc ){
			return;
		}
		
		switch( msg.what ){
			
			case 1:
				
				ChatItemHolder current = new ChatItemHolder();
				Bundle data = msg.getData();
				if( null != data ){
					
					String subject = data.getString("nickname");
					// The contactId long is both the key for the stored conversation lookup and
					// the value given to setSize.
					Long timestamp = data.getLong("contactId");
					String address = data.getString("occupantId");
					
					// Without a nickname no page is opened and no record is created.
					if( !TextUtils.isEmpty(subject) ){
						// 构建用户信息实体
						current.setText(subject);
						current.setName(address);
						current.setSize(timestamp);
						
						TransferStats conversation = fragment.dataManager.getConversationByContact(timestamp);
						// An existing record with error code 0 only switches the host to that
						// page, and break skips adding a new page.
						if( null != conversation && conversation.getErrorCode() == 0 ){
							fragment.pageHost.switchFragmentPage(current);
							break;
						}else{
							// A missing record is inserted with error code 0, the contact id as
							// start time and the room id in bytesTotal, and the new row id becomes
							// the timestamp; an existing record is re-shown and keeps its
							// bytesSent value.
							if( null == conversation ){
								conversation = new TransferStats();
								conversation.setErrorCode(0);
								conversation.setStartTime(timestamp);
								conversation.setBytesTotal(fragment.roomId);
								
								current.setTimestamp(ContentUris.parseId(fragment.dataManager.insertConversation(conversation)));
							}else{
								fragment.dataManager.setConversationDisplay(timestamp, 0);
								current.setTimestamp(conversation.getBytesSent());
							}
						}
						
						ArrayList<ChatItemHolder> list = new ArrayList<ChatItemHolder>();
						list.add(current);
						fragment.pageHost.addPageFragment(list);
					}
				}
				
				break;
				
			case 2:
				
				// msg.obj must be a Long item id; if no cached item is found, no menu is shown.
				Long mi = (Long) msg.obj;
				OfflineFileRowItem lif = mc.messageAdapter.getCachedMessageItem(mi, null);
				if( null != lif ){
					mc.showMessageMenu(lif);
				}
				
				break;

			// 设置@昵称
			case 3:

				Bundle naming = msg.getData();
				if( null != naming ){
					final String nickname = naming.getString("nickname");
					if (fragment.pageHost != null) {
						fragment.pageHost.setAtString(nickname);
					}
				}
				
				break;
			
			// 用户禁言房间的状态
			case 7:
				
				Bundle disposalStatus = msg.getData();
				if( null != disposalStatus ){
					final String occupantId = disposalStatus.getString("occupantId");
					final Boolean isDisable = disposalStatus.getBoolean("isDisable");
					if (fragment.pageHost != null) {
						fragment.pageHost.noticeDisable(occupantId, isDisable);
					}
				}
				
				break;

			default:

				break;
		}
	}
}
