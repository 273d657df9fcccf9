/*
 * Watches the recipients editor text and turns typed or picked entries into chip spans. Text
 * before lastSplitIndex is already wrapped in ViewDrawableSpan chips, each followed by a space,
 * and text from that index on is pending input. onTextChanged records whether the last keystroke
 * was a separator, and afterTextChanged stores the Editable. setSpanFromEditable, setItemSpan or
 * setFirstSpan later clean the pending part, register it with the editor through putNumber and
 * wrap it, then move lastSplitIndex past the new space. The two span methods on the stored
 * Editable do nothing until afterTextChanged has run once.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages7.R;

public final class RecipientsTextWatcher implements TextWatcher {
    /**
     * Last Editable seen by afterTextChanged; setSpanFromEditable and setItemSpan act on it and
     * skip all work while it is null.
     */
    public Editable editable;
    final RecipientsEditor editor;
    
    /**
     * While this flag or isEditLocked is set, beforeTextChanged skips the editor's
     * beforeBeginBatchEdit call.
     */
    public boolean isEditSuppressed;
    public boolean isEditLocked;
    /**
     * True when the last change was a single inserted semicolon or space; set on every
     * onTextChanged.
     */
    private boolean isSplit;
    /**
     * Start of pending, not yet chipped text: every offset before it belongs to a chip or its
     * trailing space, and it is reset to 0 when the text is empty.
     */
    public int lastSplitIndex;
    private final String logTag;
    /**
     * Editor whose text is read, replaced and spanned, while editor serves logging and access to
     * the activity.
     */
    final RecipientsEditor recipientsEditor;
    /**
     * Start offset and character of the latest change, recorded only while the editor's
     * mWillChange is set.
     */
    public int changeStart;
    public char changedChar; 

    /**
     * Wraps the pending text as the first chip using the recipient_first_view layout, without the
     * cleanup or number lookup that setSpanFromEditable does. It moves the cursor to the end,
     * appends a trailing space if missing, and spans lastSplitIndex to size - 1 so the space stays
     * outside the chip. Example: "abc" with lastSplitIndex 0 becomes "abc ", the chip covers 0..3
     * showing "abc", and lastSplitIndex becomes 4.
     */
    void setFirstSpan() {
        Editable text = recipientsEditor.getText();
        if (DebugLog.enabled) {
            editor.mylog("setFirstSpan", "editable = " + text);
        }

        int editSize = text.length();
        recipientsEditor.setSelection(editSize);
        if (editSize == 0) {
            lastSplitIndex = 0;
        } else {
            if (DebugLog.enabled) {
                editor.mylog("setFirstSpan", "editSize = " + editSize + " mLastSplitIndex=" + lastSplitIndex);
            }
            if (text.charAt(editSize - 1) != ' ') {
                text.append(' ');
                editSize = text.length();
            }
            if (DebugLog.enabled) {
                editor.mylog("setFirstSpan", "editSize = " + editSize + " editable=" + text);
            }

            // Nothing is pending past the last chip, so no span is created and the index is left
            // unchanged.
            if (lastSplitIndex >= editSize) {
                if (DebugLog.enabled) {
                    editor.mylog("setFirstSpan", "Enter is unEnable");
                }
                if (DebugLog.enabled) {
                    DebugLog.log("FmTextWatcher", "Enter is unEnable");
                }
            } else {
                TextView recipientView = (TextView) LayoutInflater
                        .from(recipientsEditor.getContext())
                        .inflate(R.layout.recipient_first_view, null);
                recipientView.setTag(R.drawable.recipient_bg_numal_color);
                Context context = recipientsEditor.getContext();
                ViewDrawableSpan dSpan = new ViewDrawableSpan(context, recipientView);
                recipientView.append(text.toString().subSequence(lastSplitIndex, editSize - 1).toString().trim());
                if (DebugLog.enabled) {
                    editor.mylog("setFirstSpan", " sss editSize=" + editSize + "  editable =(" + text + ")");
                }

                if (text.charAt(editSize - 1) != ' ') {
                    text.append(' ');
                    editSize = text.length();
                }
                int end = editSize - 1;
                if (DebugLog.enabled) {
                    editor.mylog("setFirstSpan", " mLastSplitIndex == " + lastSplitIndex + " end=" + end);
                }
                text.setSpan(dSpan, lastSplitIndex, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastSplitIndex = editSize;
            }
        }
    }

    /**
     * The first editor is used for logging and activity access, the second is the one whose text
     * is changed; all flags start false and lastSplitIndex starts at 0.
     */
    RecipientsTextWatcher(RecipientsEditor re, RecipientsEditor e) {
        editor = re;
        logTag = "FmTextWatcher";
        isEditSuppressed = false;
        isEditLocked = false;
        isSplit = false;
        lastSplitIndex = 0;
        recipientsEditor = e;
    }

    @Override
    public final void afterTextChanged(Editable e) {
        // Kept for the later span methods, which edit this Editable rather than re-reading the
        // editor.
        editable = e;
        if (DebugLog.enabled) {
            editor.mylog("afterTextChanged", "mSplit = " + isSplit + " editable=" + editable);
        }

        // Runs the editor's end-of-batch and select-span handling after every change, then calls
        // the activity's updateOtrStatus when an activity is attached.
        recipientsEditor.afterEndBatchEdit();
        recipientsEditor.replaceSelectSpan();
        if (editor.activity != null) {
            editor.activity.updateOtrStatus();
        }

        if (this.isSplit) {
            return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int param1, int param2, int count) {
        if (DebugLog.enabled) {
            editor.mylog("beforeTextChanged", "paramCharSequence = " + s + "============" + isEditSuppressed
                    + " = " + isEditLocked);
            editor.mylog("beforeTextChanged", " ====" + recipientsEditor.mWillChange + "===" + recipientsEditor.mRemoving);
        }
        // A batch edit starts only for ordinary changes: none of the suppress, lock, mWillChange
        // or mRemoving flags may be set.
        if ((!isEditSuppressed) && (!isEditLocked) && (!recipientsEditor.mWillChange) && !recipientsEditor.mRemoving){
            recipientsEditor.beforeBeginBatchEdit();
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int param1, int param2, int count) {
        if (DebugLog.enabled) {
            editor.mylog("onTextChanged", "paramCharSequence ==" + s + "============================================");
            editor.mylog("onTextChanged", "mWillChange = " + recipientsEditor.mWillChange);
            editor.mylog("onTextChanged", "start=" + param1 + " before=" + param2 + "count=" + count);
        }
        if (recipientsEditor.mWillChange) {
            this.changeStart = param1;
            // When the change starts at the end of the text, a space is appended to the local copy
            // so charAt(param1) stays in range; for example length 5 with start 5 reads the
            // padding space.
            if (s.length() == param1){
                s = s + " ";
            }
            char a = s.charAt(param1);
            this.changedChar = a;
            String str = s.toString();
            String newStr = str.substring(0, param1) + a + str.subSequence(param1 + 1, str.length());
            if (DebugLog.enabled) {
                editor.mylog("onTextChanged", "newStr === (" + newStr + ")");
            }
            
            s = newStr.subSequence(0, newStr.length());
            if (DebugLog.enabled) {
                editor.mylog("onTextChanged", "paramCharSequence = " + s);
            }
        }
        
      // Only a pure insertion of one character, with nothing replaced, can mark a split. A
      // semicolon or space sets isSplit, and any other insert, deletion or multi-character paste
      // clears it.
      if ((param2 == 0) && (count == 1)) {
            char separator = s.charAt(param1);
            if (separator != ';' && separator != ' ' && separator != ' ') {
                this.isSplit = false;
            } else {
                this.isSplit = true;
            }
        } else {
            this.isSplit = false;
        }
    }

    /**
     * Converts the pending text after lastSplitIndex into one number chip, or drops it. Empty text
     * resets lastSplitIndex to 0, and when the editor holds only its first separator, the index
     * moves just past that separator.
     */
    public final void setSpanFromEditable() {
        if (DebugLog.enabled) {
            editor.mylog("setSpan", "editable = " + editable);
        }

        if (editable != null) {
            Editable text = editable;

            int editSize = text.length();
            if (editSize == 0) {
                lastSplitIndex = 0;
            } else {
                if (recipientsEditor.isOnlyHasFirstSplit2()) {
                    lastSplitIndex = recipientsEditor.mFirstSeparator.length();
                } else {
                    if (text.charAt(editSize - 1) != ' ') {
                        if (DebugLog.enabled) {
                            editor.mylog("setSpan", "------------------------>editable.append(RecipientsEditor.SPLIT)");
                        }

                        text.append(' ');
                        editSize = text.length();
                    }
                    if (DebugLog.enabled) {
                        editor.mylog("setSpan", "mLastSplitIndex = " + lastSplitIndex + " editSize=" + editSize);
                    }

                    if (lastSplitIndex >= editSize) {
                        if (DebugLog.enabled) {
                            DebugLog.log("FmTextWatcher", "Enter is unEnable");
                        }
                    } else {
                        TextView recipientView = (TextView) LayoutInflater
                                .from(recipientsEditor.getContext())
                                .inflate(R.layout.recipient_view, null);
                        recipientView.setTag(R.drawable.recipient_bg_numal_color);

                        // The pending slice still ends with the guaranteed trailing space, which
                        // the next step cuts off.
                        String charSequence = text.subSequence(
                                lastSplitIndex,
                                editSize).toString();
                        if (DebugLog.enabled) {
                            editor.mylog("setSpan", "1 charSequence ===(" + charSequence + ")");
                        }

                        String strSequence = "";

                        if (charSequence.endsWith(" ")) {
                            charSequence = charSequence.substring(
                                    0,
                                    charSequence.lastIndexOf(" "));
                        }
                        // Cleans the entry by removing spaces, apostrophes and hyphens, then every
                        // character in the CJK, general punctuation, CJK symbol or half and full
                        // width blocks; for example pending "555-12 34 " becomes "5551234".
                        strSequence = strSequence + charSequence.replaceAll(" ", "");

                        if (DebugLog.enabled) {
                            editor.mylog("setSpan", "1 replaceStr ===(" + charSequence + ")");
                        }

                        strSequence = "" + strSequence.replaceAll("'", "");
                        if (DebugLog.enabled) {
                            editor.mylog("setSpan", "2 replaceStr to replace ' ,: ===" + strSequence + "--");
                        }

                        strSequence = "" + strSequence.replaceAll("-", "");
                        if (DebugLog.enabled) {
                            editor.mylog("setSpan", "3 replaceStr to replace - ,: ===(" + strSequence + ")");
                        }

                        char[] c = strSequence.toCharArray();

                        if (c != null) {
                            for (int k = 0; k < c.length; k++) {
                                char c2 = c[k];

                                if (DebugLog.enabled) {
                                    editor.mylog("isChinese", "c = " + c2);
                                }

                                Character.UnicodeBlock ub = Character.UnicodeBlock.of(c2);

                                boolean isChinese = (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                                        || (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                                        ||
                                        (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                                        ||
                                        (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
                                        ||
                                        (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
                                        ||
                                        (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);

                                if (isChinese) {
                                    strSequence = strSequence.replaceAll("" + c2, "");
                                }
                            }
                        }

                        if (DebugLog.enabled) {
                            editor.mylog("setSpan", "4 replaceStr to replace Chinese ,: ===(" + strSequence + ")");
                        }

                        String strnum = text.toString().substring(
                                0,
                                lastSplitIndex);
                        if (DebugLog.enabled) {
                            editor.mylog("setSpan", "5 strSequence ===(" + strSequence + ")");
                        }

                        // This branch is taken whenever the cleaned text is empty: the pending
                        // text is deleted and lastSplitIndex moves to the new end, so no chip is
                        // made.
                        if (((strnum.length() == 0) && (strSequence.length() == 0))
                                || (strSequence.length() == 0)) {
                            text.replace(lastSplitIndex, editSize, strSequence);
                            lastSplitIndex = text.length();
                            if (DebugLog.enabled) {
                                editor.mylog("setSpan", "5 mLastSplitIndex ===" + lastSplitIndex + " retrun1");
                            }
                        } else if (((strnum.length() != 0))
                                && (recipientsEditor.mapHasNumber(strSequence.trim()))) {
                            text.replace(lastSplitIndex, editSize, "");
                            lastSplitIndex = text.length();

                            if (DebugLog.enabled) {
                                editor.mylog("setSpan", "5 mLastSplitIndex ===" + lastSplitIndex + " retrun2");
                            }
                        } else {
                            ViewDrawableSpan dSpan = new ViewDrawableSpan(
                                    recipientsEditor.getContext(), recipientView);

                            // A result starting with "NUMBER_INDEX:" (13 characters, cut off by
                            // substring(13)) means the typed text matched a name and the rest is
                            // its number. An empty result keeps the typed text as both number and
                            // label, and any other result becomes the label for the typed number.
                            String newSequence = recipientsEditor.lookupNumberByName(
                                    strSequence.trim());
                            if (DebugLog.enabled) {
                                editor.mylog("setSpan", "6 newSequence ===(" + newSequence + ")");
                            }

                            String num = "";
                            String numName = "";

                            if (newSequence.startsWith("NUMBER_INDEX:")) {
                                num = newSequence.substring(13);

                                // A name that resolves to an already added number is dropped, and
                                // the method returns before building a chip.
                                if (recipientsEditor.mapHasNumber(num)) {
                                    text.replace(lastSplitIndex, editSize, "");
                                    lastSplitIndex = text.length();

                                    if (DebugLog.enabled) {
                                        editor.mylog("setSpan", "6 mLastSplitIndex=" + lastSplitIndex + " return");
                                    }

                                    return;
                                }
                                numName = strSequence.trim();
                            } else {
                                if (newSequence.length() == 0) {
                                    num = strSequence.trim();
                                    numName = strSequence.trim();
                                } else{
                                    num = strSequence.trim();
                                    numName = newSequence;
                                }
                            }

                            if (DebugLog.enabled) {
                                editor.mylog("setSpan", "6 num=" + num + " numName=" + numName);
                            }

                            // The pending text is replaced by the number alone; the chip shows
                            // numName while its frame is tagged with num.
                            text.replace(lastSplitIndex, editSize, num);
                            recipientView.setText(numName);
                            dSpan.frame.setTag(num);

                            recipientsEditor.putNumber(num, numName);

                            int i = text.length();
                            if (text.charAt(i - 1) != ' ') {
                                text.append(' ');
                                i = text.length();
                            }

                            // Limits the chip to the editor's inner width, less mLeftOrRightPad on
                            // both sides, so a long label cannot exceed one line.
                            recipientView.setMaxWidth(recipientsEditor.getMeasuredWidth() - 2
                                    * RecipientsEditor.mLeftOrRightPad
                                    - recipientsEditor.getPaddingLeft()
                                    - recipientsEditor.getPaddingRight());
                            try {
                                // The span ends before the trailing space; for example "5551234 "
                                // at index 0 gets a span over 0..7 and lastSplitIndex becomes 8.
                                text.setSpan(dSpan, lastSplitIndex, i - 1,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                lastSplitIndex = i;
                            } catch (Exception e) {
                                if (DebugLog.enabled) {
                                    editor.mylog("setSpan", " end  --- mLastSplitIndex == " + lastSplitIndex);
                                }

                                // Even when the span cannot be set, the index skips to the end so
                                // the same text is not processed again.
                                lastSplitIndex = text.length();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a chip from a picked suggestion whose pending text has the form number<=>name; for
     * example "5551234<=>Ann " gives number "5551234" and label "Ann". With fewer than two parts
     * the text is left as is, apart from a trailing space that may have been appended.
     */
    public final void setItemSpan() {
        if (DebugLog.enabled) {
            editor.mylog("setItemSpan", "mEditable = " + editable);
        }

        if (editable != null) {
            Editable text = editable;

            int count = text.length();
            // Reads the last character, so the editable must not be empty when this runs.
            if (text.charAt(count - 1) != ' ') {
                text.append(' ');
                count = text.length();
            }

            String charSequence = text
                    .subSequence(lastSplitIndex, count)
                    .toString()
                    .trim();
            String[] parts = charSequence.split("<=>");
            if (parts.length < 2)
                return;
            String num = parts[0];
            String numName = parts[1];

            TextView recipientView = (TextView) LayoutInflater.from(
                    recipientsEditor.getContext()).inflate(R.layout.recipient_view, null);
            recipientView.setTag(R.drawable.recipient_bg_numal_color);
            // A number that is already registered is removed from the text instead of being added
            // twice.
            if (recipientsEditor.mapHasNumber(num)) {
                text.replace(lastSplitIndex, count, "");
                lastSplitIndex = text.length();
            } else {
                text.replace(lastSplitIndex, count, num);

                int newsize = text.length();

                ViewDrawableSpan dSpan = new ViewDrawableSpan(recipientsEditor.getContext(),
                        recipientView);

                recipientView.setText(numName);
                dSpan.frame.setTag(num);

                recipientsEditor.putNumber(num, numName);

                if (text.charAt(newsize - 1) != ' ') {
                    text.append(' ');
                }

                int end_pos = text.length();
                // Before the editor has been measured its width is 0, so a fixed cap of 200 pixels
                // is used instead.
                if (recipientsEditor.getMeasuredWidth() == 0) {
                    recipientView.setMaxWidth(200);
                } else {
                    recipientView.setMaxWidth(recipientsEditor.getMeasuredWidth() - 2
                            * RecipientsEditor.mLeftOrRightPad
                            - recipientsEditor.getPaddingLeft()
                            - recipientsEditor.getPaddingRight());
                }

                // A span is set only over a non-empty range, while lastSplitIndex moves past the
                // trailing space either way.
                if (lastSplitIndex < (end_pos - 1)) {
                    text.setSpan(dSpan, lastSplitIndex, end_pos - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                lastSplitIndex = end_pos;
            }
        }
    }
}
