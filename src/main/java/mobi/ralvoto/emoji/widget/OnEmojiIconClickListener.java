package mobi.ralvoto.emoji.widget;

/**
 * An interface to handle click events on emoji icons.
 */
public interface OnEmojiIconClickListener {
    /**
     * Called to notify the selection of an emoji icon.
     * 
     * @param emoji the selected emoji in text format.
     */
    public abstract void onEmojiClick(String emoji);
}
