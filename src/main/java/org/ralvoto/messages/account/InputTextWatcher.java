package org.ralvoto.messages.account;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.widget.IconTextDrawableSpan;

/**
 * Watches the message input, clears a pending mention when one character of it is deleted,
 * reapplies emoji spans and keeps icon spans on their own lines.
 */
final class InputTextWatcher
  implements TextWatcher
{
  final AccActivity activity;
  private int selectionEnd;
  private int selectionStart;

  InputTextWatcher(AccActivity activity)
  {
    this.activity = activity;
    this.selectionStart = 0;
    this.selectionEnd = 0;
  }

  @Override
  public final void afterTextChanged(Editable editable)
  {
    // If the text is exactly one shorter than atText, the whole mention is treated as deleted and
    // the field and atText are both cleared.
    if (!TextUtils.isEmpty(editable) && (editable.toString().length() == this.activity.atText.length() - 1))
    {
      this.activity.messageInput.setText("");
      this.activity.atText = "";
    }
    // Only the range recorded by onTextChanged is passed, so spans are applied to the newly
    // changed characters.
    EmojiManager.getInstance().applySpans(editable, this.activity.messageInput, this.selectionStart, this.selectionEnd);
    // Keep every icon span on a line of its own
    IconTextDrawableSpan[] spans = editable.getSpans(0, editable.length(), IconTextDrawableSpan.class);
    for (IconTextDrawableSpan span : spans)
    {
      int spanStart = editable.getSpanStart(span);
      int spanEnd = editable.getSpanEnd(span);
      // Inserting a newline fires this watcher again, so only one newline is added per pass and
      // the loop breaks; the next pass handles the next span.
      if ((spanStart != 0) && (editable.charAt(spanStart - 1) != '\n'))
      {
        editable.insert(spanStart, "\n");
        // Puts the cursor at the old span start, which is now the inserted newline, so it stays
        // before the icon.
        this.activity.messageInput.setSelection(spanStart);
        break;
      }
      if ((spanEnd != editable.length()) && (editable.charAt(spanEnd) != '\n'))
      {
        editable.insert(spanEnd, "\n");
        break;
      }
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  /**
   * Records the changed range for afterTextChanged; for inserted text "ab" at 3, start 3 and end
   * 5.
   */
  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count)
  {
    this.selectionStart = start;
    this.selectionEnd = (start + count);
    this.activity.updateSendButtonState();
  }
}
