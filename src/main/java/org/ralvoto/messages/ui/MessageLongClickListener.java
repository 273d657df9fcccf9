/*
 * Builds and shows the popup menu for a long-pressed message. It picks one of four menus from the
 * message's privacy, type and conversation state, and wires each entry to its click listener.
 * Those listeners reach the MessageListItem through this object's item field and clear
 * item.popupMenu when done. Once built, the popup's mode is set from where the row sits in the
 * history list, and it is anchored on the row's content layout when present.
 */
package org.ralvoto.messages.ui;

import android.view.View;
import android.widget.ListView;

import org.ralvoto.messages7.R;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.provider.EmessageContract;

final class MessageLongClickListener
  implements View.OnLongClickListener
{
    MessageLongClickListener(MessageListItem messageListItem)
    {
      this.item = messageListItem;
    }

    final MessageListItem item;

    @Override
    public final boolean onLongClick(View paramView) {
      // Private messages with mmsStatus 2, or private MMS, get copy, save and more. This test runs
      // before the read-only check, so these messages get a menu even in a read-only conversation.
      if ((this.item.messageItem.isPrivate) && ((this.item.messageItem.mmsStatus == 2) || 
        (this.item.messageItem.isMms()))) {
        this.item.popupMenu = new SmartPopupWindow(
          this.item.getContext(), this.item.getContext().getResources().getString(R.string.em_copy), 
          this.item.getContext().getResources().getString(R.string.em_save), 
          this.item.getContext().getResources().getString(R.string.em_more), new CopyMenuClickListener(this), new SaveAttachmentClickListener(this), 
          new HideItemClickListener(this));
      }
      else if ((this.item.conversation == null) || (!(this.item.conversation.isReadOnly()))) {
        // The copy-and-more menu is used when emessage is disabled, the message is in a secret box
        // or locked, is MMS, or its uri is listed in protectedUris. Later tests are skipped once
        // one holds.
        if ((!MessageUtils2.isEmessageEnabled(this.item.getContext())) || 
          (EmessageContract.isSecretBox(this.item.messageItem.secretType)) || 
          (EmessageContract.isLockedType(this.item.messageItem.secretType)) || 
          (this.item.messageItem.isMms()) || 
          (MessageListAdapter.protectedUris.contains(this.item.messageItem.uri.toString()))) {
          this.item.popupMenu = new SmartPopupWindow(
            this.item.getContext(), this.item.getContext().getResources().getString(R.string.em_copy), 
            this.item.getContext().getResources().getString(R.string.em_more), 
            new CopyOrMoreClickListener(this), 
            new RemoveFromListClickListener(this));
        }
        else if (this.item.messageItem.isPrivacyMessage) {
          this.item.popupMenu = new SmartPopupWindow(
            this.item.getContext(), this.item.getContext().getResources().getString(R.string.em_copy), 
            this.item.getContext().getResources().getString(R.string.em_revert), 
            this.item.getContext().getResources().getString(R.string.em_more), new CopyMessageClickListener(this), new EditBodyClickListener(this), 
            new MarkSelectedClickListener(this));
        }
        else {
          this.item.popupMenu = new SmartPopupWindow(
            this.item.getContext(), this.item.getContext().getResources().getString(R.string.em_copy), 
            this.item.getContext().getResources().getString(R.string.em_pop_mark_as_secret), 
            this.item.getContext().getResources().getString(R.string.em_more), new CopyMessageOrUriClickListener(this), new EncryptMessageClickListener(this), 
            new MarkSelectedOnlyClickListener(this));
        }
      }
      else {
        // A read-only conversation shows no menu but still consumes the long press.
        return true;
      }
      int paramTop = this.item.getTop();
      int paramBot = this.item.getBottom();
      // The item's context must be a ComposeMessageActivity, or this cast throws.
      ListView paramListView = ((ComposeMessageActivity)this.item.getContext()).getHistory();
      int paramHeight = paramListView.getHeight();

      // When the row spans the whole list height, mode 1 is used with an offset of half the list
      // height minus the row bottom. Example: height 800 and bottom 1000 give 400 - 1000 = -600.
      if ((paramTop <= 0) && (paramBot >= paramHeight)) {
        this.item.popupMenu.setMode(1);
        this.item.popupMenu.setYOffset(paramHeight / 2 + -(paramBot));
      }
      else if (this.item.getTop() < 10) {
        // A row whose top lies within 10 px of the list top uses mode 2; every other row uses mode
        // 0.
        this.item.popupMenu.setMode(2);
      } else {
        this.item.popupMenu.setMode(0);
      }

      this.item.popupMenu.showAt((this.item.contentLayout != null) ? this.item.contentLayout : paramView);

      return true;
    }
}
