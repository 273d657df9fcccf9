package mobi.ralvoto.emoji.widget;

/**
 * Listener that can be registered to find out when a tab is reselected.
 */
public interface TabSelectedListener {
}
