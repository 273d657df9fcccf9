package mobi.ralvoto.emoji;

import mobi.ralvoto.res.R;

/**
 * Tab icons of the emoji keyboard, in tab order, and the tab background.
 */
public final class ResourceDrawables {
    public static final int recentTabIcon = R.drawable.ic_emoji_recent;
    public static final int peopleTabIcon = R.drawable.ic_emoji_people;
    public static final int objectsTabIcon = R.drawable.ic_emoji_objects;
    public static final int natureTabIcon = R.drawable.ic_emoji_nature;
    public static final int placesTabIcon = R.drawable.ic_emoji_places;
    public static final int symbolsTabIcon = R.drawable.ic_emoji_symbols;
    public static final int smileyTabIcon = R.drawable.ic_emoji_smiley;
    public static final int tabBackground = R.drawable.emoji_tab_background;
}
