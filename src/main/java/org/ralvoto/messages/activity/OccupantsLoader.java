/*
 * Fetches one page of up to 25 occupants starting at offset and merges them into the activity's
 * visitors list. Each entry's key is loaded as a RoomOccupant and given its update time from the
 * value. It also gets a sort letter taken from its room code parts. A null reply, a non-OK code or
 * a zero count ends in notifyLoadFailure.
 */
package org.ralvoto.messages.activity;

import java.util.HashMap;
import java.util.Map;

import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.OccupantLoader;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppCountedIq;
import org.ralvoto.messages.xmpp.XmppUtils;

final class OccupantsLoader implements Runnable {
	final AllVisitorsListActivity activity;
	final int offset;
	final int pageSize;

	OccupantsLoader(AllVisitorsListActivity activity, int offset) {
		this.activity = activity;
		this.offset = offset;
		this.pageSize = 25;
	}

	@Override
	public void run() {
		XmppCountedIq iq = XmppUtils.getAccUserList(activity, activity.userId,
				activity.userJid, offset, pageSize);
		if (iq != null) {
			if (iq.getResultCode() == ResultCode.TYPE_OK) {
				DebugLog.debug("dbg",
						"------listoccupants.size:" + activity.visitors.size()
								+ "-----urser count:" + iq.getCount());
				HashMap<String, String> map = iq.getMap();
				// pageIndex advances by the returned count only for loadType 1 or the first load,
				// e.g. 25 results on pageIndex 25 give 50; a refresh leaves it unchanged.
				if (activity.loadType == 1 || activity.firstLoad) {
					activity.pageIndex = activity.pageIndex + iq.getCount();
				}
				for (Map.Entry<String, String> entry : map.entrySet()) {
					RoomOccupant occupant = OccupantLoader.loadOccupant(
							activity, entry.getKey());
					// Keys that OccupantLoader cannot resolve are skipped entirely.
					if (occupant != null) {
						occupant.setUpdateTime(entry.getValue());
						occupant.setSortName(MessageUtils
								.getContactIndexLetter(XmppUtils
										.getRoomCodeParts(occupant
												.getOccupantId())));
						// Items are appended when loading more, when the list is empty or on the
						// first load. Otherwise matching entries are replaced in place and others appended.
						if (activity.loadType != 0 || activity.visitors.size() <= 0 || activity.firstLoad) {
							activity.visitors.add(occupant);
						} else {
							// 判断现在的数据和后来一次获取的数据是否有区别
							// 不管如何，使用最新一次加载到的数据
							boolean found = false;
							for (int i = 0; i < activity.visitors.size(); i++) {
								// Matching is by status, and every entry whose status equals the
								// new one is replaced; an occupant with no match is appended.
								if (activity.visitors.get(i).getStatus()
										.equals(occupant.getStatus())) {
									activity.visitors.remove(i);
									activity.visitors.add(i, occupant);
									found = true;
								}
							}
							if (!found) {
								activity.visitors.add(occupant);
							}
						}
					}
				}
				// 刷新成功
				if (iq.getCount() > 0) {
					// Reached only when the count is positive; an OK reply with zero entries goes
					// to notifyLoadFailure instead.
					AllVisitorsListActivity.notifyLoadSuccess(activity);
				} else {
					AllVisitorsListActivity.notifyLoadFailure(activity);
				}
				DebugLog.debug("dbg",
						"-------------listoccupants.size:"
								+ activity.visitors.size());
			} else {
				AllVisitorsListActivity.notifyLoadFailure(activity);
			}
		} else {
			AllVisitorsListActivity.notifyLoadFailure(activity);
		}
	}

}
