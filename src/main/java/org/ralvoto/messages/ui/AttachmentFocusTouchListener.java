/*
 * Moves typing to the subject field on touch: it restores system keyboard mode, hides the emoji
 * panel and rebinds any emoji keyboard to the subject editor.
 */
package org.ralvoto.messages.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

final class AttachmentFocusTouchListener
    implements android.view.View.OnTouchListener
{

    AttachmentFocusTouchListener(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // Mode 2 keeps the history list scrolled to its newest item while the keyboard resizes the
        // window.
        activity.mHistoryList.setTranscriptMode(2);
        activity.emojiMode = ComposeMessageActivity.SYSTEM_KEYBOARD;
        activity.messageEditor.clearFocus();
        if (activity.subjectEditor.getVisibility() == 0)
            activity.subjectEditor.requestFocus();
        // The emoji panel closes here, so the smiley icon is reset to match whether its button is
        // enabled.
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
        activity.getWindow().setSoftInputMode(16);
        if (activity.emojiKeyboard != null) {
            activity.emojiKeyboard.bindEditText(activity.subjectEditor);
        }
        // Returning false leaves the touch to the view's own handling too.
        return false;
    }

    final ComposeMessageActivity activity;
}
