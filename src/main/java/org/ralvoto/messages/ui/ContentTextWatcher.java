package org.ralvoto.messages.ui;

import android.text.Editable;
import android.text.TextWatcher;

import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.IconTextDrawableSpan;

/**
 * 用于监听输入句柄的变化.
 * 
 */
final class ContentTextWatcher implements TextWatcher {
    final ComposeMessageActivity activity;
    private int changeStart, changeEnd;
    private int lastLength;

    ContentTextWatcher(final ComposeMessageActivity activity) {
        this.activity = activity;
        changeEnd = changeStart = 0;
    }

    /**
     * Counts only the text without spaces and newlines, so a message made of blanks alone counts
     * as empty when the send button state is decided in onTextChanged.
     */
    public final void beforeTextChanged(final CharSequence str, final int n,
            final int n2, final int n3) {
        String s = str != null ? str.toString().replace(" ", "")
                .replace("\n", "") : null;
        this.lastLength = s != null ? s.length() : 0;
        if (DebugLog.enabled) {
            activity.debugLog("mTextEditorWatcher.beforeTextChanged", "s=" + str);
        }
    }

    public final void onTextChanged(final CharSequence charSequence,
            final int int1, final int n, final int int2) {
        if (DebugLog.enabled) {
            activity.debugLog("mTextEditorWatcher.onTextChanged", "s=" + charSequence);
        }
        // The changed range is recorded before the internal-update check, so afterTextChanged
        // applies emoji spans to [start, start + count) even for internal edits.
        changeStart = int1;
        this.changeEnd = int1 + int2;
        if (activity.skipTextChange) {
            activity.skipTextChange = false;
            return;
        }

        // When emoji are enabled, a 14-character deletion on text that no longer holds the image
        // tag is handled as the removal of an emoji tag.
        if (!charSequence.toString().contains("img_ralvoto_tag")
                && MessageUtils2.isSmsEmoji(activity.appContext) && n == 14) {
            activity.mComposeMessageHandler.sendEmptyMessageDelayed(10, 50L);
            activity.updateSendButtonState();
        }

        activity.onUserInteraction();
        activity.mWorkingMessage.setText(charSequence);

        if (activity.loggedIn && !MessageUtils.isNetworkAvailable(activity)) {
            activity.loggedIn = false;
            activity.updateSendButtonState();
        }
        // The send button is refreshed only on a change from or to empty text, so ordinary typing
        // does not redraw it on every keystroke.
        if (charSequence == null || lastLength <= 0 || charSequence.length() <= 0) {
            if (DebugLog.enabled) {
                activity.debugLog("mTextEditorWatcher.onTextChanged", "-->updateSendButtonState()");
            }
            activity.updateSendButtonState();
        }
        if (Boolean.valueOf(HomeSettings.getBoolean2(activity, "character_count_key", false))) {
            activity.updateCounter(charSequence, n, int2);
            activity.updateCounterVisibility();
        }
        // Any text longer than 480 characters marks the working message as over the limit; 481
        // characters sets it, 480 does not.
        int overlimit = charSequence.toString().length() > 480 ? 1 : 0;
        activity.mWorkingMessage.setOverLimit(overlimit != 0, true);
    }

    /**
     * Spans are applied to the range recorded in onTextChanged, so the emoji spans are rebuilt
     * only around the edited text.
     */
    public final void afterTextChanged(final Editable editable) {
        EmojiManager.getInstance().applySpans(editable, activity.messageEditor, this.changeStart, this.changeEnd);
        IconTextDrawableSpan[] spans = editable.getSpans(0, editable.length(), IconTextDrawableSpan.class);
        // Each image span must sit on a line of its own. Only one newline is inserted per pass,
        // because the insert fires the watcher again and the next pass handles any other span.
        for (final IconTextDrawableSpan span : spans) {
            final int spanStart = editable.getSpanStart(span);
            final int spanEnd = editable.getSpanEnd(span);
            if (spanStart != 0 && editable.charAt(spanStart - 1) != '\n') {
                editable.insert(spanStart, "\n"); // 图文消息添加换行
                // The cursor is placed before the inserted newline, so typing continues on the
                // text side and not after the image.
                activity.messageEditor.setSelection(spanStart);
                break;
            } else if (spanEnd != editable.length()
                    && editable.charAt(spanEnd) != '\n') {
                editable.insert(spanEnd, "\n");
                break;
            }
        }
    }
}
