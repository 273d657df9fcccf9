/*
 * Mutable record of one attachment: its URI, text, size, two separate time values, thumbnail,
 * title, list position, selection, quality and a dirty flag, read and written through getters and
 * setters with no checks.
 */
package org.ralvoto.messages.contact;

import android.graphics.Bitmap;
import android.net.Uri;

public final class AttachmentInfo {
    private Uri uri;
    private String text;
    private long timestamp;
    /**
     * Held as a boxed Boolean, so setSelected(null) is accepted and getSelected then returns null;
     * the constructor starts it at false.
     */
    private Boolean selected;
    private long size;
    private long date;
    private Bitmap thumbnail;
    private String title;
    private int position;
    private boolean dirty;
    private int quality;

    /**
     * Defaults are no text, date 0, not selected, position -1, not dirty and quality 8; uri,
     * timestamp, size and title keep Java's defaults of null or 0.
     */
    public AttachmentInfo() {
        this.text = null;
        this.date = (long) 0;
        this.selected = false;
        this.thumbnail = null;
        this.position = -1;
        this.dirty = false;
        this.quality = 8;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    /**
     * The flag only turns on: no method here clears it, so a marked info stays dirty for the rest
     * of its life.
     */
    public final void markDirty() {
        this.dirty = true;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final Boolean getSelected() {
        return this.selected;
    }

    public final void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final long getDate() {
        return this.date;
    }

    public final void setDate(long date) {
        this.date = date;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * No range is checked; any int is stored and replaces the default of 8.
     */
    public final void setQuality(int quality) {
        this.quality = quality;
    }

    public final int getQuality() {
        return this.quality;
    }
}
