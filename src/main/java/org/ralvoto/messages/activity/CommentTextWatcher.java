/*
 * Watches the comment input and keeps the send button in step with it. On each change the button
 * is enabled and given one colour when there is text, or disabled and given another when the text
 * is empty. The watcher also records the end of the changed range. After the change,
 * EmojiManager.applySpans runs on the editable and editText from spanStart, which is always reset
 * to 0, up to that recorded end.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import mobi.ralvoto.emoji.EmojiManager;

final class CommentTextWatcher implements TextWatcher {

    final CommentListActivity activity;
    int spanStart;
    int spanEnd;

    CommentTextWatcher(CommentListActivity activity) {
        this.activity = activity;
        spanStart = 0;
        spanEnd = 0;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
            if (s.length() > 0) {
                this.activity.sendButton.setEnabled(true);
                this.activity.sendButton.setTextColor(0xff007aff);
            } else {
                this.activity.sendButton.setEnabled(false);
                this.activity.sendButton.setTextColor(0xff8e8393);
            }
        } else {
            this.activity.sendButton.setEnabled(false);
            this.activity.sendButton.setTextColor(0xff8e8393);
        }
        spanStart = 0;
        // Example: inserting 3 characters at offset 5 gives spanEnd 8, so spans are applied over
        // offsets 0 to 8.
        spanEnd = start + count;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        EmojiManager.getInstance().applySpans(s, this.activity.editText, spanStart, spanEnd);
    }
}
