/*
 * Moves typing to the message body on touch: it restores system keyboard mode, moves focus from
 * any visible subject field to the message editor, hides the emoji panel and rebinds any emoji
 * keyboard to the message editor.
 */
package org.ralvoto.messages.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

final class EditorFocusTouchListener
    implements android.view.View.OnTouchListener
{

    EditorFocusTouchListener(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        activity.mHistoryList.setTranscriptMode(2);
        activity.emojiMode = ComposeMessageActivity.SYSTEM_KEYBOARD;
        // Visibility 0 is VISIBLE; a hidden subject field is left alone.
        if (activity.subjectEditor.getVisibility() == 0)
            activity.subjectEditor.clearFocus();
        activity.messageEditor.requestFocus();
        if (MessageUtils2.isSmsEmoji(activity.appContext))
        {
            ImageView imageview = activity.smileyButton;
            int resId;
            if (activity.smileyButton.isEnabled())
                resId = R.drawable.smily_black;
            else
                resId = R.drawable.smily_gray_alpha;
            imageview.setImageResource(resId);
            activity.emojiKeyboardLayout.setVisibility(8);
        }
        // Mode 16 resizes the window for the soft keyboard instead of panning it.
        activity.getWindow().setSoftInputMode(16);
        if (activity.emojiKeyboard != null) {
            activity.emojiKeyboard.bindEditText(activity.messageEditor);
        }
        // False lets the editor also process the touch.
        return false;
    }

    final ComposeMessageActivity activity;
}
