/*
 * Splits the recipients text into space-separated tokens for auto-complete and reads the entered
 * numbers back out of the chips. findTokenStart and findTokenEnd bound the token around the
 * cursor, and terminateToken appends the separating space to a completed token. getNumbers walks
 * the editor text one segment at a time, asking RecipientsEditor for the number behind each span.
 */
package org.ralvoto.messages.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.util.DebugLog;

final class RecipientsTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    private final String logTag;
    /**
     * Widget whose text getNumbers reads; findTokenStart reads the recipients editor's own text
     * for its number search.
     */
    MultiAutoCompleteTextView editText;

    final RecipientsEditor recipientsEditor;

    public RecipientsTokenizer(RecipientsEditor re, MultiAutoCompleteTextView cteditText) {
        recipientsEditor = re;
        logTag = "FmCommaTokenizer";
        this.editText = cteditText;
    }

    /**
     * In a new message, a token starts after the first separator when no number has been entered
     * yet, or right after the space-wrapped last number key found in the editor's text. Otherwise
     * it scans back from the cursor to just after the previous space; for example "111 22" with
     * cursor 6 gives 4.
     */
    @Override
    public final int findTokenStart(CharSequence text, int cursor) {
        int i = 0;
        if (DebugLog.enabled)
            recipientsEditor
                    .mylog("findTokenStart", "text = " + text + " : cursor = " + cursor);

        if (recipientsEditor.isNewMessage2()) {
            if (this.recipientsEditor.mInputNumbers.size() == 0) {
                i = this.recipientsEditor.mFirstSeparator.length();
            } else {
                // Takes the key at the final position of the map's key iteration, padded with a
                // space on each side so a match covers a whole token, with hyphens removed.
                String tempText = " "
                        + this.recipientsEditor.mInputNumbers.keySet()
                                .toArray()[this.recipientsEditor.mInputNumbers.size() - 1]
                                        .toString()
                        + " ";
                String lastNumber = tempText.replaceAll("-", "");
                if (DebugLog.enabled)
                    recipientsEditor.mylog("findTokenStart", "lastNumber============replaceAll(\"-\")============="
                            + lastNumber + "===");
                // If the number is not found, tempIndex is -1 and the scan back from the cursor
                // below is used instead.
                int tempIndex = recipientsEditor.getText().toString().indexOf(lastNumber);
                i = tempIndex + lastNumber.length();
                if (DebugLog.enabled)
                    recipientsEditor.mylog("findTokenStart",
                            "getText().getLength ==== " + recipientsEditor.getText().length());
                if (DebugLog.enabled)
                    recipientsEditor.mylog("findTokenStart",
                            "getText() ====" + recipientsEditor.getText() + "=====");
                // When the last number is not found or ends exactly at the end of the text, fall
                // back to scanning back from the cursor to the previous space.
                if (tempIndex < 0 || i == this.recipientsEditor.getText().length()) {
                    for (i = cursor; (i > 0) && (text.charAt(i - 1) != ' '); i--) {
                    }
                }
            }
        } else {
            for (i = cursor; (i > 0) && (text.charAt(i - 1) != ' '); i--)
                ;
        }
        if (DebugLog.enabled)
            recipientsEditor.mylog("findTokenStart", "FmCommaTokenizer  ---- retutn i = " + i);
        return i;

    }

    /**
     * Returns the index of the first space, char code 32, at or after the cursor, or the text
     * length when there is none; for example "111 22" from cursor 1 gives 3.
     */
    @Override
    public final int findTokenEnd(CharSequence text, int cursor) {
        if (DebugLog.enabled) {
            DebugLog.log("FmCommaTokenizer", "findTokenEnd  ===== text = " + text + " : cursor = "
                    + cursor);
            recipientsEditor.mylog("findTokenStart",
                    "  ===== text = " + text + " : cursor = " + cursor);
        }
        int textLength = text.length();
        int i = cursor;
        while (i < textLength) {
            int j = text.charAt(i);
            if (j == 32)
                return i;
            i++;
        }
        return textLength;
    }

    /**
     * Text that already ends with a space is returned unchanged. Any other text, including empty
     * text, comes back with one space appended. Spanned input is copied into a SpannableString
     * with all of its spans, so chips survive completion.
     */
    @Override
    public final CharSequence terminateToken(CharSequence text) {
        if (DebugLog.enabled)
            recipientsEditor.mylog("terminateToken", "text = " + text);
        int i = text.length();

        char j = ' ';
        if (i > 0) {
            j = text.charAt(i - 1);
            if (DebugLog.enabled)
                recipientsEditor.mylog("terminateToken", "lastChar = " + j);
        }
        if ((i <= 0) || ((j != ' ') && (j != ' '))) {
            if ((text instanceof Spanned)) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                if (DebugLog.enabled)
                    recipientsEditor.mylog("terminateToken", "retrun sp = " + sp);
                return sp;
            }
            if (DebugLog.enabled)
                recipientsEditor.mylog("terminateToken", "return= " + text + " ");
            return text + " ";
        }
        return text;
    }

    /**
     * Collects one number per segment between spaces, skipping a leading first separator. At each
     * space or at the end, a non-empty segment from start to j is resolved with getSpanNumber.
     * Scanning resumes after the annotation end when that lies beyond j, so a span that contains
     * spaces is read once. Example: "111 222" gives segments 0..3 and 4..7.
     */
    public List getNumbers() {
        Spanned sp = editText.getText();
        int i = 0;
        if (DebugLog.enabled)
            DebugLog.info("iii", "getNumbers=================sp=" + sp);

        String num = null;
        int limit = sp.length();
        List phones = new ArrayList();
        int start = 0;
        if (sp.toString().startsWith(recipientsEditor.mFirstSeparator)) {
            start = recipientsEditor.mFirstSeparator.length();
            i = recipientsEditor.mFirstSeparator.length();
        }
        // Letting j reach limit, one past the last index, closes the final segment even without a
        // trailing space.
        int count = limit + 1;

        int j = i;
        while (j < count) {
            if ((j == limit) || (sp.charAt(j) == ' ')) {
                if (j > start) {
                    this.recipientsEditor.getContext();
                    num = RecipientsEditor.getSpanNumber(sp, start, j);
                    phones.add(num);

                    this.recipientsEditor.getContext();
                    int tempIndex = RecipientsEditor.getAnnotationEnd(sp, start, j);
                    if (tempIndex <= j) {
                        tempIndex = j;
                    }

                    start = tempIndex;
                }
                // The next segment starts one past the separator, so consecutive spaces add no
                // empty entries.
                j = start + 1;
                start = j;
            } else {
                j++;
            }
        }

        return phones;
    }
}
