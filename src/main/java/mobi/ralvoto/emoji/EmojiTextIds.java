/*
 * Holds four integer id constants assigned once in a static initializer when the class first
 * loads, so they are not compile-time constants.
 */
package mobi.ralvoto.emoji;

public final class EmojiTextIds {
    public static final int emojiErrorId;
    public static final int emojiHintId;
    public static final int emojiLabelId;
    public static final int emojiTitleId;

    static {
        emojiLabelId = 2131624463;
        emojiTitleId = 2131624443;
        emojiHintId = 2131624441;
        emojiErrorId = 2131624442;
    }
}
