/*
 * Turns touches on an EditText into a drag selection. On down, the touch point fixes the anchor
 * offset, stored on the activity as selectionStart. Each move extends the selection to the finger,
 * and lifting sets the final range and opens the activity's edit popup. Every event is consumed,
 * so the editor's normal touch handling does not run.
 */
package org.ralvoto.messages.ui;

import android.text.Layout;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class SelectionTouchListener
    implements android.view.View.OnTouchListener
{

    SelectionTouchListener(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        EditText edittext;
        int action;
        edittext = (EditText)view;
        action = motionevent.getAction();
        Layout layout = edittext.getLayout();
        switch (action)
        {
        case 0:
        {
            // Touch down: remember where the selection starts
            int y = edittext.getScrollY() + (int)motionevent.getY();
            int line = layout.getLineForVertical(y);
            int x = (int)motionevent.getX();
            activity.selectionStart = layout.getOffsetForHorizontal(line, x);
            Selection.setSelection(edittext.getEditableText(), activity.selectionStart);
            break;
        }
        case 1:
        {
            int y = edittext.getScrollY() + (int)motionevent.getY();
            int line = layout.getLineForVertical(y);
            int x = (int)motionevent.getX();
            int offset = layout.getOffsetForHorizontal(line, x);
            // The anchor may lie after the offset, which gives a backward selection; Selection
            // accepts either order.
            Selection.setSelection(edittext.getEditableText(), activity.selectionStart, offset);
            activity.showEditPopup(view);
            break;
        }
        case 2:
        {
            int y = edittext.getScrollY() + (int)motionevent.getY();
            int line = layout.getLineForVertical(y);
            int x = (int)motionevent.getX();
            int offset = layout.getOffsetForHorizontal(line, x);
            Selection.setSelection(edittext.getEditableText(), activity.selectionStart, offset);
            break;
        }
        default:
            break;
        }
        return true;
    }

    final ComposeMessageActivity activity;
}
