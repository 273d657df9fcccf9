/*
 * Immutable record of one image item read from a JSON object, with one field per JSON key. The
 * fields cover the image's dimensions, file names, size, type, a rate and its entry date.
 */
package org.ralvoto.messages.xmpp;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageEntry {
    public final int entryId;
    public final String category;
    public final String description;
    public final int width;
    public final int height;
    public final String thumbnailFile;
    public final String originalFile;
    public final int originalFileSize;
    public final String imageType;
    public final int rate;
    public final String entryDate;
    
    // Package-visible entry point to the private constructor.
    ImageEntry(JSONObject item, byte unused) throws JSONException {
        this(item);
    }
    
    private ImageEntry(JSONObject item) throws JSONException {
        super();
        // Each getter throws JSONException when its key is absent or cannot be converted, so
        // construction stops at the first bad key and no partly filled entry is returned.
        this.entryId = item.getInt("entryID");
        this.category = item.getString("category");
        this.description = item.getString("description");
        this.width = item.getInt("width");
        this.height = item.getInt("height");
        this.thumbnailFile = item.getString("thumbnailFile");
        this.originalFile = item.getString("originalFile");
        this.originalFileSize = item.getInt("originalFileSize");
        this.imageType = item.getString("imageType");
        this.rate = item.getInt("rate");
        this.entryDate = item.getString("entryDate");
    }

}
