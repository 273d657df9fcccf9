/*
 * Shows one emoji group in a GridView and forwards icon taps to a registered listener. After
 * inflation the grid gets its item click listener and an EmojiGridAdapter is created. The adapter
 * is attached only once setEmojiGroupName has loaded the group's codes. Those codes come either
 * from EmojiManager's recent list or from a string-array resource named after the group. The
 * adapter and click listener read emojis, emojiSize, appContext and emojiClickListener directly
 * from this object.
 */
package mobi.ralvoto.emoji.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.emoji.EmojiStringIds;
import mobi.ralvoto.emoji.EmojiTextIds;

/**
 * The EmojiPage is a view showing the emoji of one group in a grid. Generally, each tab has a
 * page.
 */
public class EmojiPage extends LinearLayout {

    Context appContext = null;
    private GridView gridView = null;
    private String groupName = null;
    private Resources resources = null;

    String[] emojis = null;
    private EmojiGridAdapter adapter = null;
    int emojiSize = 0;

    /**
     * A listener to handle actions of emoji selection.
     */
    OnEmojiIconClickListener emojiClickListener = null;

    AdapterView.OnItemClickListener itemClickListener = new EmojiItemClickListener(this);

    public EmojiPage(Context context) {
        super(context);
        initFromContext(context);
    }

    public EmojiPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromContext(context);
    }

    private void initFromContext(Context context) {
        // The application context is kept for building grid cells, and emojiSize sets each cell's
        // width and height.
        appContext = context.getApplicationContext();
        resources = appContext.getApplicationContext().getResources();
        emojiSize = resources.getDimensionPixelSize(EmojiStringIds.emojiSecondaryStringId);
    }

    public void reload() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gridView = (GridView) findViewById(EmojiTextIds.emojiLabelId);
        gridView.setOnItemClickListener(itemClickListener);
        // Not attached here; setEmojiGroupName or releaseView attaches it.
        adapter = new EmojiGridAdapter(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drawables are released before the superclass detaches the view.
        releaseView();
        super.onDetachedFromWindow();
    }

    /**
     * Release resources used by this page.
     */
    public void releaseView() {
        // Only the grid's current children are visited; each one's background is cleared and its
        // callback removed. Setting the adapter again afterwards makes the grid rebuild its cells
        // from the adapter, so the icons return on the next layout.
        int count = gridView.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) gridView.getChildAt(i);
            if (imageView != null) {
                Drawable d = imageView.getBackground();
                if (d != null) {
                    d.setCallback(null);
                }
                imageView.setBackgroundDrawable(null);
            }
        }
        gridView.setAdapter(adapter);
    }

    /**
     * Reload data for recent tab.
     */
    public void loadRecentTabData() {
        // Only the recent page responds; other pages keep their fixed arrays.
        if (EmojiKeyboard.TAB_RECENT.equals(groupName)) {
            emojis = EmojiManager.getInstance().getRecentEmojis();
            reload();
        }
    }

    /**
     * Set the ClickListener.
     */
    public void setOnEmojiIconClickListener(OnEmojiIconClickListener listener) {
        this.emojiClickListener = listener;
    }

    /**
     * Load data for a tab.
     */
    public void setEmojiGroupName(String name) {
        groupName = name;
        if (EmojiKeyboard.TAB_RECENT.equals(name)) {
            emojis = EmojiManager.getInstance().getRecentEmojis();
            gridView.setAdapter(adapter);
        } else {
            // getIdentifier returns 0 when no array has this name. In that case emojis keeps its
            // old value and the grid is left without an adapter.
            int id = resources.getIdentifier(groupName, "array", appContext.getPackageName());
            if (id > 0) {
                emojis = resources.getStringArray(id);
                gridView.setAdapter(adapter);
            }
        }
    }
}
