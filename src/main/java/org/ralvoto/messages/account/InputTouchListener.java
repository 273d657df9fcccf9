package org.ralvoto.messages.account;

import android.text.Layout;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Drag-to-select handler: a press sets the anchor, a move extends the selection, and a release
 * extends it and shows the copy popup.
 */
final class InputTouchListener
  implements View.OnTouchListener
{
  final AccActivity activity;

  InputTouchListener(AccActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    EditText editText = (EditText)view;
    int action = event.getAction();
    Layout layout = editText.getLayout();
    // Action codes 0, 2 and 1 are MotionEvent DOWN, MOVE and UP; any other action is consumed with
    // no effect.
    switch (action)
    {
    default:
      return true;
    case 0:
    {
      // The scroll offset is added so that a touch on a scrolled field maps to the right text
      // line.
      int line = layout.getLineForVertical((int)event.getY() + editText.getScrollY());
      // The anchor is kept on the activity so that later move and up events extend from the press
      // point.
      this.activity.inputState = layout.getOffsetForHorizontal(line, (int)event.getX());
      Selection.setSelection(editText.getEditableText(), this.activity.inputState);
      return true;
    }
    case 2:
    {
      int x = (int)event.getX();
      int line = layout.getLineForVertical((int)event.getY() + editText.getScrollY());
      int offset = layout.getOffsetForHorizontal(line, x);
      Selection.setSelection(editText.getEditableText(), this.activity.inputState, offset);
      return true;
    }
    case 1:
    {
      int x = (int)event.getX();
      int line = layout.getLineForVertical((int)event.getY() + editText.getScrollY());
      int offset = layout.getOffsetForHorizontal(line, x);
      Selection.setSelection(editText.getEditableText(), this.activity.inputState, offset);
      AccActivity.showEditPopup(this.activity, view);
    }
    }
    return true;
  }
}
