package mobi.ralvoto.res;

/**
 * Colour resources of the ralvoto dialogs.
 */
public final class ColorIds {
    public static final int buttonText = R.color.ios_navigation_bar_text_color;
}
