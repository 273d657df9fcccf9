/*
 * Holds two integer id constants, both fixed at compile time.
 */
package mobi.ralvoto.emoji;

public final class EmojiStringIds {
    public static final int emojiPrimaryStringId = 2131296283;
    public static final int emojiSecondaryStringId = 2131296280;
}
