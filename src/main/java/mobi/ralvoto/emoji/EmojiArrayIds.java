/*
 * Holds a single integer resource id as a compile-time constant.
 */
package mobi.ralvoto.emoji;

public final class EmojiArrayIds {
    public static final int emojiArrayId = 2130903113;
}
