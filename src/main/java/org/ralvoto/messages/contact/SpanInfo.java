/*
 * Plain holder for a time span's start and end, with an item count, a total size and a label.
 */
package org.ralvoto.messages.contact;

public final class SpanInfo {
    public long startTime;
    public long endTime;
    public int count;
    public long size;
    public String label;
}
