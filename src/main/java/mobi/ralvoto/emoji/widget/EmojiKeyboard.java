/*
 * Hosts the emoji pager, its tab strip and a delete button, and turns selected emoji codes into
 * text in a bound EditText. After inflation it builds an EmojiPagerAdapter, sizes the pager from
 * ScreenMetrics and links the TabPageIndicator to the pager. Pages report clicks through
 * EmojiSelectionListener back to inputEmoji. Input and delete do nothing until bindEditText is
 * called, and reload and the visibility handler depend on the adapter created in onFinishInflate.
 */
package mobi.ralvoto.emoji.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import mobi.ralvoto.emoji.EmojiTextIds;
import mobi.ralvoto.emoji.util.ScreenMetrics;

/**
 * A view to show emoji icons of all categories.
 */
public class EmojiKeyboard extends LinearLayout {

    /**
     * These tab names are also the string-array resource names that EmojiPage looks up. Camera and
     * gallery are not in the pager's tab list.
     */
    public static final String TAB_CAMERA = "emoji_camera";
    public static final String TAB_GALLERY = "emoji_gallery";
    public static final String TAB_RECENT = "emoji_recent";
    public static final String TAB_PEOPLE = "emoji_people";
    public static final String TAB_OBJECTS = "emoji_objects";
    public static final String TAB_NATURE = "emoji_nature";
    public static final String TAB_PLACES = "emoji_places";
    public static final String TAB_SYMBOLS = "emoji_symbols";
    public static final String TAB_SMILEY = "emoji_smiley";

    /**
     * Matches the seven entries in the pager adapter's tab name and icon arrays.
     */
    public static final int TAB_COUNT = 7;

    private Context context = null;
    private ViewPager viewPager = null;
    private EmojiPagerAdapter adapter = null;
    private EditText boundEditText = null;
    private ImageButton deleteButton = null;
    TabPageIndicator tabIndicator = null;

    /**
     * Created with the field, so the same listener instance is attached to the delete button on
     * inflation.
     */
    View.OnClickListener deleteListener = new BackspaceListener(this);

    public EmojiKeyboard(Context context) {
        super(context);
        this.context = context;
    }

    public EmojiKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        adapter = new EmojiPagerAdapter(context, this);

        // The pager, delete button and indicator must be present in the inflated layout under
        // these ids, or the calls below throw NullPointerException.
        viewPager = (ViewPager) findViewById(EmojiTextIds.emojiHintId);
        viewPager.setAdapter(adapter);
        ViewGroup.LayoutParams vp = viewPager.getLayoutParams();
        // The height is written into the pager's existing layout params object, so it takes effect
        // on the pager's next layout.
        vp.height = ScreenMetrics.getKeyboardHeight(context);
        deleteButton = (ImageButton) findViewById(EmojiTextIds.emojiTitleId);
        deleteButton.setOnClickListener(deleteListener);
        tabIndicator = (TabPageIndicator) findViewById(EmojiTextIds.emojiErrorId);
        tabIndicator.setViewPager(viewPager);
        // Index 1 opens the keyboard on the people tab rather than the recent one.
        tabIndicator.setCurrentItem(1);
    }

    /**
     * Set the edit text which will be input by emoji icons.
     */
    public void bindEditText(EditText editText) {
        boundEditText = editText;
    }

    /**
     * To input an emoji which as a text format to the bound edit text.
     *
     * @param text an emoji as a <code>String</code>.
     */
    public void inputEmoji(String text) {
        if (text != null) {
            // Codes are hex code points joined by underscores. For example, "1f1fa_1f1f8" yields
            // two code points, each appended as a surrogate pair. A part that is not valid hex
            // makes Integer.valueOf throw NumberFormatException.
            String[] array = text.split("_");
            final StringBuilder sb = new StringBuilder();
            for (int codePoint = 0; codePoint < array.length; codePoint++) {
                sb.appendCodePoint(Integer.valueOf(array[codePoint], 16));
            }

            if (boundEditText != null) {
                int selectionStart = boundEditText.getSelectionStart();
                int selectionEnd = boundEditText.getSelectionEnd();
                // Ordering the two ends handles selections made backwards. With a bare cursor,
                // start equals end and the emoji is inserted at the cursor.
                int start = Math.min(selectionStart, selectionEnd);
                int end = Math.max(selectionStart, selectionEnd);
                Editable editable = boundEditText.getText();
                editable.replace(start, end, sb.toString());
            }
        }
    }

    /**
     * Simulate a 'DEL' key press.
     */
    public void delChar() {
        if (boundEditText != null) {
            // Only a key-down event is sent; the deletion itself comes from the EditText's own DEL
            // handling.
            boundEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }

    /**
     * Reload all emoji icons.
     */
    public void reload() {
        adapter.reloadPages();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (View.GONE == visibility) {
            // Hiding the keyboard strips the icon drawables from the created pages. The release
            // runs before the superclass is notified.
            adapter.releasePages();
        }
        super.onVisibilityChanged(changedView, visibility);
    }
}
