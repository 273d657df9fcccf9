/*
 * Fetches a map of state values for the current account and passes it to the visitor adapter
 * through setStates. It then sends message 105 so the handler redraws the list. A null or non-OK
 * reply does nothing and sends no message.
 */
package org.ralvoto.messages.activity;

import java.util.Map;

import mobi.ralvoto.common.account.AccountHelper;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppMapIq;
import org.ralvoto.messages.xmpp.XmppUtils;

final class VisitorsRefreshTask implements Runnable {
	final AllVisitorsListActivity activity;
	
	VisitorsRefreshTask(AllVisitorsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String userid = AccountHelper.getAccountId(activity);
		XmppMapIq iq = XmppUtils.getVirtualGiftList(activity, userid);
		if (iq != null) {
			if (ResultCode.TYPE_OK == iq.getResultCode()) {
				Map<String, String> values = iq.getValues();
				activity.visitorAdapter.setStates(values);
				activity.handler.sendEmptyMessage(105);
			}
		}

	}

}
