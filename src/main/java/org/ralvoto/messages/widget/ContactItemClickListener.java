/*
 * Handles taps on the call and detail buttons of rows in the composer's contacts list, finding the
 * contact by the row position stored in the view's tag. A call tap opens a bottom popup and hands
 * the choice to CallConfirmListener. The popup lists the contact's name (or its number when there
 * is no name), a call entry, a separator and cancel. A detail tap opens the contact through
 * MessageUtils.openContactOrSms using its name and number.
 */
package org.ralvoto.messages.widget;

import android.view.View;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages7.R;

final class ContactItemClickListener implements View.OnClickListener {
  
  final ComposeTitleController composer;
  
  ContactItemClickListener(ComposeTitleController composer) {
    this.composer = composer;
  }

  @Override public final void onClick(final View v) {
    // The call tag is checked first. A view carrying neither tag, such as the video button, which
    // is tagged under the video id, passes through both branches without effect.
    if (v.getTag(R.id.call) != null) {
        int position = (Integer) v.getTag(R.id.call);
        final String number = ((Contact) composer.contactList.get(position)).getNumber();
        final String name = ((Contact) composer.contactList.get(position)).getDisplayName();

        String[] items = new String[] {
                name == null? number : name,
                composer.activity.getString(R.string.ed_call),
                composer.activity.getString(R.string.transparent_separator),
                composer.activity.getString(R.string.em_cancel) };

        CallConfirmListener clickListener = new CallConfirmListener(this, number);

        IosLikeBottomPopupMenu menu = new IosLikeBottomPopupMenu(composer.activity,items , clickListener);
        menu.setTitleColor(R.color.ios7_bottom_popup_title);
        menu.show();

    } else if (v.getTag(R.id.detail) != null) {
        int position = (Integer) v.getTag(R.id.detail);
        Contact c = (Contact) composer.contactList.get(position);
        String number = c.getNumber();
        String name = c.getDisplayName();
        if (DebugLog.DEBUG) {
            String message = "number=" + number +" name=" + number;
        }
        MessageUtils.openContactOrSms(composer.activity, name, number);
      }

  }
}
