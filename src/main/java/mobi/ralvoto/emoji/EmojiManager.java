/*
 * Finds emoji characters in text and covers them with image spans, and keeps a most-recent-first
 * list of used emojis. At construction it reads six string-array resources of underscore-separated
 * hex code points, turns each entry into its character sequence, and builds one alternation regex
 * over all of them plus a map from each sequence to a drawable name. Matches get drawables from
 * EmojiThemeManager, sized to the TextView's text size, with line spacing read by reflection. The
 * static instance exists only after init, which EmojiThemeManager's constructor calls, and every
 * span method needs both singletons in place.
 */
package mobi.ralvoto.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ralvoto.emoji.util.ScreenMetrics;
import mobi.ralvoto.emoji.widget.EmojiSpan;

/**
 * @Description: 表情管理类，加载Emoji，操作缓存，键盘，表情 展示
 * @File: EmojiManager
 * @Package mobi.ralvoto.emoji
 */

public final class EmojiManager {
    /**
     * Null until init; each init call replaces it with a freshly loaded manager.
     */
    private static EmojiManager instance = null;
    /**
     * Upper bound on the recent list once addRecentEmoji has trimmed it.
     */
    private static int maxHistorySize = 32;
    private static final int[] emojiArrayIds = new int[]{EmojiResourceArrays.firstEmojiArray, EmojiResourceArrays.secondEmojiArray, EmojiResourceArrays.thirdEmojiArray, EmojiResourceArrays.fourthEmojiArray, EmojiResourceArrays.fifthEmojiArray, EmojiResourceArrays.sixthEmojiArray};
    private Context context = null;
    /**
     * Raw entries from all six arrays in array order; this order becomes the order of the regex
     * alternatives.
     */
    private final List emojiList = new ArrayList();
    private Pattern emojiPattern = null;
    /**
     * Maps each decoded character sequence to "emoji_" plus its raw entry, the name asked of
     * EmojiThemeManager; a duplicate sequence keeps the name of its last entry.
     */
    private HashMap emojiNames = null;
    /**
     * TextView's private extra-spacing field; it stays null if the lookup fails, which makes
     * getLineSpacing return 0.
     */
    private Field spacingField = null;
    /**
     * Null when nothing is stored or recorded yet, with the most recent entry at index 0; volatile
     * so getRecentEmojis, which is not synchronized, sees the reference the synchronized methods
     * last assigned.
     */
    private volatile ArrayList recentEmojis = null;

    public static EmojiManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new EmojiManager(context);
    }

    private EmojiManager(Context context) {
        this.context = context;
        // Resources must be loaded first, because buildPattern reads emojiList.
        this.loadEmojiResources();
        this.buildPattern();

        try {
            // If the field cannot be found, only a log line is written and spans get zero line
            // spacing.
            this.spacingField = TextView.class.getDeclaredField("mSpacingAdd");
            this.spacingField.setAccessible(true);
        } catch (Exception e) {
            Log.e("emo", "can not find textview line space field");
        }

        String recentEmojiString = ScreenMetrics.getRecentEmojis(this.context);
        if(TextUtils.isEmpty(recentEmojiString)) {
            this.recentEmojis = null;
        } else {
            // Wrapped in ArrayList because Arrays.asList is fixed-size and addRecentEmoji removes
            // and inserts; for example a stored "a,b" gives ["a", "b"].
            this.recentEmojis = new ArrayList(Arrays.asList(recentEmojiString.split(",")));
        }

    }

    private void loadEmojiResources() {
        int[] arrayIds = emojiArrayIds;
        int count = arrayIds.length;

        for(int index = 0; index < count; ++index) {
            int arrayId = arrayIds[index];
            // A missing array id makes getStringArray throw, which aborts construction.
            String[] emojiCodes = this.context.getResources().getStringArray(arrayId);
            this.emojiList.addAll(Arrays.asList(emojiCodes));
        }

    }

    private void buildPattern() {
        this.emojiNames = new HashMap(this.emojiList.size());
        StringBuilder patternBuilder = new StringBuilder();
        patternBuilder.append('(');
        Iterator iterator = this.emojiList.iterator();

        while(iterator.hasNext()) {
            String emojiCode = (String)iterator.next();
            // For example an entry "41_42" splits into "41" and "42", decodes to code points 65
            // and 66, and yields the text "AB" under the name "emoji_41_42".
            String[] codeParts = emojiCode.split("_");
            StringBuilder emojiText = new StringBuilder();
            int index = 0;

            // each part is a hexadecimal code point
            for(int count = codeParts.length; index < count; ++index) {
                String part = codeParts[index];
                // A part that is not valid hex throws NumberFormatException out of the
                // constructor.
                emojiText.appendCodePoint(Integer.valueOf(part, 16).intValue());
            }

            // Quoted so regex metacharacters match literally; alternatives are tried left to
            // right, so if one sequence is a prefix of a later one, the shorter wins at that
            // position.
            patternBuilder.append(Pattern.quote(emojiText.toString()));
            patternBuilder.append('|');
            this.emojiNames.put(emojiText.toString(), "emoji_" + emojiCode);
        }

        // replace the trailing '|' with the closing parenthesis
        patternBuilder.replace(patternBuilder.length() - 1, patternBuilder.length(), ")");
        // With an empty emoji list the builder holds only "(", which the replace turns into ")",
        // and compiling that throws PatternSyntaxException.
        this.emojiPattern = Pattern.compile(patternBuilder.toString());
    }

    /**
     * Searches only start to end of spanText and adds start back to the match offsets, so start 5
     * and a match at 0..2 give a span over 5..7; the Editable is changed in place, and an emoji
     * whose drawable is not found stays plain text.
     */
    public final void applySpans(Editable spanText, TextView textView, int start, int end) {
        String text = spanText.toString().substring(start, end);
        Matcher matcher = this.emojiPattern.matcher(text);

        while(matcher.find()) {
            String emoji = matcher.group();
            String emojiName = (String)this.emojiNames.get(emoji);
            Drawable drawable = EmojiThemeManager.getInstance().getDrawable(emojiName);
            if(drawable != null) {
                // Square bounds equal to the text size in pixels, truncated to int.
                drawable.setBounds(0, 0, (int)textView.getTextSize(), (int)textView.getTextSize());
                EmojiSpan span = new EmojiSpan(drawable, this.getLineSpacing(textView));
                spanText.setSpan(span, matcher.start() + start, matcher.end() + start, 33);
            }
        }

    }

    /**
     * Null or empty text returns false without running the regex.
     */
    public final boolean containsEmoji(String text) {
        boolean found = false;
        if(!TextUtils.isEmpty(text)) {
            if(this.emojiPattern.matcher(text).find()) {
                found = true;
            }
        }

        return found;
    }

    /**
     * Truncates the reflected spacing to int; any failure, including a null field after a failed
     * lookup, is logged and yields 0.
     */
    private int getLineSpacing(TextView textView) {
        int spacing = 0;

        try {
            spacing = (int)this.spacingField.getFloat(textView);
        } catch (Exception e) {
            Log.i("emo", "get textview line space error : " + e.toString());
        }

        return spacing;
    }

    /**
     * Stores the recent emojis where the constructor reads them; the instance stays, as other
     * screens share it.
     */
    public final synchronized void release() {
        // A null or empty list is written as the empty string; commit writes synchronously.
        String recent = this.recentEmojis != null ? TextUtils.join(",", this.recentEmojis) : "";
        this.context.getSharedPreferences("emoji", Context.MODE_PRIVATE).edit()
                .putString("emoji_recent", recent).commit();
    }

    /**
     * Returns the list as a new array, or null when no list exists.
     */
    public final String[] getRecentEmojis() {
        return this.recentEmojis != null?(String[])this.recentEmojis.toArray(new String[0]):null;
    }


    /**
     * Puts the emoji at index 0; empty input is ignored and an emoji already first is left alone.
     * Before inserting, the list is trimmed from the end to maxHistorySize - 1 entries: with 32
     * entries and a new emoji, the last one goes and the new one is added, leaving 32. A list that
     * was null starts empty and needs no trimming.
     */
    public final synchronized void addRecentEmoji(String recentEmojiString) {
        if(!TextUtils.isEmpty(recentEmojiString)) {

            if(this.recentEmojis == null) {
                this.recentEmojis = new ArrayList();
            } else {
                int index = this.recentEmojis.indexOf(recentEmojiString);
                if(index == 0) {
                    return;
                }

                if(index > 0) {
                    // Removing by value and re-adding at 0 moves an existing entry to the front
                    // instead of duplicating it.
                    this.recentEmojis.remove(recentEmojiString);
                }

                for(int size = this.recentEmojis.size(); size >= maxHistorySize; --size) {
                    this.recentEmojis.remove(size - 1);
                }
            }

            this.recentEmojis.add(0, recentEmojiString);
        }
    }


    /**
     * Rebuilds spans over the view's whole text in a new SpannableStringBuilder and sets it back
     * as spannable; for empty text the builder stays null and null is passed to setText.
     */
    public final void insertEmojiSpans(TextView textView) {
        if(textView != null) {
            SpannableStringBuilder builder;
            // The labeled block is left by break once the matcher finds no more emojis, which
            // leads straight to setText.
            build: {
                CharSequence text = textView.getText();
                int textSize = (int) textView.getTextSize();
                int lineSpacing = this.getLineSpacing(textView);
                if(TextUtils.isEmpty(text)) {
                    builder = null;
                } else {
                    builder = new SpannableStringBuilder(text);
                    Matcher matcher = this.emojiPattern.matcher(text);

                    while (true) {
                        if (!matcher.find()) {
                            break build;
                        }

                        String emojiName = (String) this.emojiNames.get(matcher.group());
                        Drawable drawable = EmojiThemeManager.getInstance().getDrawable(emojiName);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, textSize, textSize);
                            EmojiSpan span = new EmojiSpan(drawable, lineSpacing);
                            builder.setSpan(span, matcher.start(), matcher.end(), 33);
                        }
                    }
                }
            }

            textView.setText(builder, TextView.BufferType.SPANNABLE);
        }

    }

    /**
     * Works like insertEmojiSpans but gives each span an alpha of 0 when isTransparent is true and
     * 255 otherwise; the flag is unboxed only when a match is found, so a null flag throws
     * NullPointerException at that point.
     */
    public final void insertEmojiSpansWithAlpha(TextView textView, Boolean isTransparent) {
        if(textView != null) {
            SpannableStringBuilder builder;
            build: {
                CharSequence text = textView.getText();
                int textSize = (int) textView.getTextSize();
                int lineSpacing = this.getLineSpacing(textView);
                if(TextUtils.isEmpty(text)) {
                    builder = null;
                } else {
                    builder = new SpannableStringBuilder(text);
                    Matcher matcher = this.emojiPattern.matcher(text);

                    while (true) {
                        if (!matcher.find()) {
                            break build;
                        }

                        String emojiName = (String) this.emojiNames.get(matcher.group());
                        Drawable drawable = EmojiThemeManager.getInstance().getDrawable(emojiName);
                        int alpha = 255;
                        if (isTransparent.booleanValue()) {
                            alpha = 0;
                        }

                        if (drawable != null) {
                            drawable.setBounds(0, 0, textSize, textSize);
                            EmojiSpan span = new EmojiSpan(drawable, lineSpacing, alpha);
                            builder.setSpan(span, matcher.start(), matcher.end(), 33);
                        }
                    }
                }
            }

            textView.setText(builder, TextView.BufferType.SPANNABLE);
        }

    }

    private InputMethodManager getInputMethodManager() {
        // The framework input-method service; a null manager makes both keyboard calls do nothing.
        return (InputMethodManager)this.context.getSystemService("input_method");
    }

    public final void showKeyboard(View view) {
        InputMethodManager manager = this.getInputMethodManager();
        if(manager != null) {
            manager.showSoftInput(view, 0);
        }

    }

    public final void hideKeyboard(View view) {
        InputMethodManager manager = this.getInputMethodManager();
        if(manager != null) {
            // Hides whichever soft keyboard belongs to the window holding this view's token.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
