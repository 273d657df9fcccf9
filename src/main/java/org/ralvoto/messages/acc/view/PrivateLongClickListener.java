/*
 * Long-click handler for private message items that picks between two menus. It compares the
 * room's language, read from the MUC JID's username via MucIdInfo, with the device locale's
 * language. A different room language on a plain text message gets a translate-and-copy popup;
 * every other case gets a copy-only bottom dialog. The menu is stored on the owner so that the
 * copy and translate listeners can dismiss it later.
 */
package org.ralvoto.messages.acc.view;

import android.view.View;

import java.util.Locale;

import org.ralvoto.messages.ui.BottomDialog;
import org.ralvoto.messages.ui.SmartPopupWindow;
import org.ralvoto.messages.xmpp.MucIdInfo;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

final class PrivateLongClickListener
    implements View.OnLongClickListener
{

    PrivateLongClickListener(AccPrivateMessageListItem item)
    {
        owner = item;
    }

    public final boolean onLongClick(View view)
    {
        String s = XmppUtils.getUsername(owner.mucJid);
        String s1 = (new MucIdInfo(s)).getLanguage();
        String s2 = Locale.getDefault().getLanguage();
        // Offer translation only for plain text messages in a room of another language
        if(s2.equals(s1) || "na".equals(s1) || owner.messageItem.body != null || owner.messageItem.status != 0 || owner.messageItem.hasThumb || owner.messageItem.extra != null)
        {
            View.OnClickListener copyListener = new CopyDismissListener(this);
            owner.bottomDialog = new BottomDialog(owner.context, owner.context.getResources().getString(R.string.em_copy), copyListener);
            owner.bottomDialog.resetMode();
            // Falls back to the pressed view when the item has no content layout.
            owner.bottomDialog.showAt(owner.contentLayout == null ? view : owner.contentLayout);
        } else
        {
            owner.popupWindow = new SmartPopupWindow(owner.context,owner.getContext().getResources().getString(R.string.em_translate),owner.getContext().getResources().getString(R.string.em_copy),new TranslateClickListener(this, s1, s2),new CopyCancelListener(this));
            // Items whose top edge is under 10 pixels from their parent's top get popup mode 2;
            // others get mode 0.
            if(owner.getTop() < 10)
                owner.popupWindow.setMode(2);
            else
                owner.popupWindow.setMode(0);
            owner.popupWindow.showAt(owner.contentLayout == null ? ((View) (view)) : owner.contentLayout);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    final AccPrivateMessageListItem owner;

}
