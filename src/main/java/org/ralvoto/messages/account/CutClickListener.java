package org.ralvoto.messages.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.text.Editable;
import android.view.View;

/**
 * Cuts the selected input text to the clipboard, then ends selection mode and closes the copy
 * popup.
 */
final class CutClickListener
  implements View.OnClickListener
{
  final AccActivity activity;

  CutClickListener(AccActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    int end = this.activity.messageInput.getSelectionStart();
    int start = this.activity.messageInput.getSelectionEnd();
    int swap;
    // The selection may run backwards, so the bounds are ordered to give start no greater than end
    // before subSequence and delete.
    if (end <= start)
    {
      swap = end;
      end = start;
      start = swap;
    }
    Editable editable = this.activity.messageInput.getEditableText();
    String text = editable.subSequence(start, end).toString();
    editable.delete(start, end);
    // Levels above 10 use the ClipData clipboard; older ones use the text-only
    // android.text.ClipboardManager.
    if (Build.VERSION.SDK_INT > 10)
      ((ClipboardManager)this.activity.context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(null, text));
    else
      ((android.text.ClipboardManager)this.activity.context.getSystemService("clipboard")).setText(text);
    // Removing the touch listener returns the field to normal touch handling once copying is done.
    this.activity.messageInput.setOnTouchListener(null);
    if (this.activity.editPopup != null)
    {
      this.activity.editPopup.dismiss();
      AccActivity.clearEditPopup(this.activity);
    }
  }
}
