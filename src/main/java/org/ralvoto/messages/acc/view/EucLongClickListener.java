/*
 * Reacts to a long press on a message item by opening one of two menus. When the room's language
 * (read by MucIdInfo from the username of the room JID) differs from the device locale and the
 * message qualifies, it opens a Translate/Copy popup; otherwise it opens a Copy-only bottom
 * dialog. The popup or dialog is stored on the item, so the click listeners created here can later
 * dismiss it and set the field to null.
 */
package org.ralvoto.messages.acc.view;

import android.view.View;

import java.util.Locale;

import org.ralvoto.messages.ui.BottomDialog;
import org.ralvoto.messages.ui.SmartPopupWindow;
import org.ralvoto.messages.xmpp.MucIdInfo;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

final class EucLongClickListener implements View.OnLongClickListener {
	final EucMessageListItem item;

	EucLongClickListener(EucMessageListItem eucmessagelistitem) {
        item = eucmessagelistitem;
    }

	@Override
	public final boolean onLongClick(View view)
    {
        String mucJid = XmppUtils.getUsername(item.roomJid);
        MucIdInfo mucInfo = new MucIdInfo(mucJid);
        String mucLang = mucInfo.getLanguage();
        String userLang = Locale.getDefault().getLanguage();
        // The popup is offered only when body is null, status is 0, there is no thumbnail and no
        // extra, and the room language is neither the device language nor "na".
        if (!userLang.equals(mucLang) && !"na".equals(mucLang) && item.messageItem.body == null && 
        		item.messageItem.status == 0 && !item.messageItem.hasThumb && item.messageItem.extra == null){
        	item.popup = new SmartPopupWindow(item.hostContext, item.getContext().getResources().getString(R.string.em_translate), item.getContext().getResources().getString(R.string.em_copy), new EucTranslateClickListener(this, mucLang, userLang), new PopupDismissClickListener(this));
        	// Items whose top is less than 10 px from their parent's top use popup mode 2; all
        	// others use mode 0.
        	if(item.getTop() < 10){
        		item.popup.setMode(2);
        	}else{
        		item.popup.setMode(0);
        	}
        	// The popup is anchored at the content layout when there is one, and at the pressed
        	// view otherwise; the dialog branch below does the same.
        	if(item.contentLayout != null)
        		view = item.contentLayout;
        	item.popup.showAt(view);
        }else{
        EucCopyClickListener myCopyClickListener =
                new EucCopyClickListener(EucLongClickListener.this);
        item.dialog = new BottomDialog(item.hostContext, item.hostContext.getResources().getString(R.string.em_copy), myCopyClickListener);
        item.dialog.resetMode();
        if(item.contentLayout != null)
        	view = item.contentLayout;
        item.dialog.showAt(view);
        }
        // Returning true consumes the long press, so Android does not go on to handle it as a
        // click.
        return true;
    }
}
