/*
 * Sortable contact entry with a sort key, label, group and address; the group is set but has no
 * getter.
 */
package org.ralvoto.messages.contact;

public final class SortableEntry implements Comparable {
    private String sortKey;
    private String label;
    private String group;
    private String address;

    public SortableEntry() {
    }

    /**
     * Compares only the first character of each sort key, so "Bob" and "Brian" compare as equal
     * (0) and keep their relative order in a stable sort. Both keys must be non-null and
     * non-empty, or the call throws. Character codes are compared directly, so 'Z' sorts before
     * 'a'.
     */
    @Override
    public final int compareTo(Object other) {
        int result = 0;
        SortableEntry entry = (SortableEntry) other;
        String sortKey = this.sortKey;
        String otherSortKey = entry.sortKey;
        if (sortKey.charAt(0) > otherSortKey.charAt(0)) {
            result = 1;
        } else if (sortKey.charAt(0) < otherSortKey.charAt(0)) {
            result = -1;
        }

        return result;
    }

    public final void setGroup(String group) {
        this.group = group;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getSortKey() {
        return this.sortKey;
    }

    public final void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }
}
