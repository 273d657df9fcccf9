package mobi.ralvoto.emoji;

import mobi.ralvoto.res.R;

/**
 * The emoji code arrays, one per keyboard group; EmojiPage finds the same arrays by group name.
 */
public final class EmojiResourceArrays {
    public static final int firstEmojiArray = R.array.emoji_people;
    public static final int secondEmojiArray = R.array.emoji_objects;
    public static final int thirdEmojiArray = R.array.emoji_nature;
    public static final int fourthEmojiArray = R.array.emoji_places;
    public static final int fifthEmojiArray = R.array.emoji_symbols;
    public static final int sixthEmojiArray = R.array.emoji_smiley;
}
