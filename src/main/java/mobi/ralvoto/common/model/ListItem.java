package mobi.ralvoto.common.model;

/**
 * An entry of a list that leads to a web page.
 */
public final class ListItem {
    public String link;
}
