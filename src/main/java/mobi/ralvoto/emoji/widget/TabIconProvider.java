package mobi.ralvoto.emoji.widget;

/**
 * An interface used to set icons as tabs.
 */
public interface TabIconProvider {
    /**
     * Get resource id of an icon for a tab index.
     * 
     * @param index which tab.
     * @return resource id of an icon.
     */
    int getTabIcon(int index);
}
