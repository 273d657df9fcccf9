/*
 * Handles clicks on the contact title bar's call and detail buttons, reading the bar's current
 * contact name and number on each click. The call button opens a bottom popup whose item order
 * matters, because PopupMenuClickListener dials only for index 1, the call entry. The detail
 * button passes name and number to MessageUtils.openContactOrSms.
 */
package org.ralvoto.messages.widget;

import android.view.View;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

final class ContactsBarClickListener implements View.OnClickListener {
	final NaviTitleContactsBar7 bar;

	ContactsBarClickListener(NaviTitleContactsBar7 contactsBar) {
		super();
		this.bar = contactsBar;
	}

	@Override
	public void onClick(View clicked) {
		String name = this.bar.contact.getDisplayName();
		String number = this.bar.contact.getNumber();
		String logText = "number=" + number + " name=" + name;
		if (DebugLog.DEBUG) {
			DebugLog.log("NaviTitleContactsBar7", logText);
		}

		if(clicked == this.bar.callButton) {
			// Index 0 is the contact name shown as the title, 2 is a separator and 3 is cancel;
			// moving the call entry away from index 1 would stop it dialing.
			String[] items = new String[4];
			items[0] = name;
			items[1] = this.bar.context.getString(R.string.ed_call);
			items[2] = this.bar.context.getString(R.string.transparent_separator);
			items[3] = this.bar.context.getString(R.string.em_cancel);
			PopupMenuClickListener listener = new PopupMenuClickListener(this, number);
			IosLikeBottomPopupMenu menu = new IosLikeBottomPopupMenu(this.bar.activity, items, listener);

			menu.setTitleColor(this.bar.getResources().getColor(R.color.ios7_bottom_popup_title));
			menu.show();
		}
		else if(clicked == this.bar.detailButton) {
			MessageUtils.openContactOrSms(this.bar.activity, name, number);
		}
	}
}
