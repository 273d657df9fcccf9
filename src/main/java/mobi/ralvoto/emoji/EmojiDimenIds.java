/*
 * Holds one integer id that EmojiThemeManager.getThemeName uses for its fallback string.
 */
package mobi.ralvoto.emoji;

public final class EmojiDimenIds {
    public static final int emojiDimenId = 2131165763;
}
