/*
 * Declares an empty final class with no members or behaviour.
 */
package mobi.ralvoto.emoji;

public final class EmojiPlaceholder {
}
