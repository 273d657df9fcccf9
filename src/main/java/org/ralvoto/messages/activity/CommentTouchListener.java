package org.ralvoto.messages.activity;

import android.text.Layout;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class CommentTouchListener
  implements View.OnTouchListener
{
  final CommentListActivity activity;

  CommentTouchListener(final CommentListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    EditText localEditText = (EditText)paramView;
    int i = paramMotionEvent.getAction();
    // Null until the text has been laid out; a touch before then would throw.
    Layout localLayout = localEditText.getLayout();
    // The selection runs from where the touch went down to where it is now
    switch (i)
    {
    case 0:
    {
      // Scroll is added so the line matches the text under the finger, not the visible top.
      int j = localLayout.getLineForVertical(localEditText.getScrollY() + (int)paramMotionEvent.getY());
      activity.mode = localLayout.getOffsetForHorizontal(j, (int)paramMotionEvent.getX());
      Selection.setSelection(localEditText.getEditableText(), activity.mode);
      break;
    }
    case 1:
    {
      int k = localLayout.getOffsetForHorizontal(localLayout.getLineForVertical(localEditText.getScrollY() + (int)paramMotionEvent.getY()), (int)paramMotionEvent.getX());
      Selection.setSelection(localEditText.getEditableText(), activity.mode, k);
      // The keyboard opens only on ACTION_UP.
      activity.showKeyPad();
      break;
    }
    case 2:
    {
      int n = localLayout.getOffsetForHorizontal(localLayout.getLineForVertical(localEditText.getScrollY() + (int)paramMotionEvent.getY()), (int)paramMotionEvent.getX());
      Selection.setSelection(localEditText.getEditableText(), activity.mode, n);
      break;
    }
    default:
      break;
    }
    // Always consuming the touch keeps the default EditText cursor handling from running.
    return true;
  }
}
