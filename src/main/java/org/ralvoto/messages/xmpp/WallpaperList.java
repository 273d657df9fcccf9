/*
 * Parses a JSON wallpaper listing into public fields: locale, status, count, base URL and one
 * ImageEntry per object in the wallpapers array. The string constructor parses the text and passes
 * the object to the private constructor, where any missing key or wrong type throws JSONException.
 * toString prints the status, base URL and count, then each entry's id and file names.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WallpaperList {
	
	public String locale;
	
	public int status;
	
	public int count;
	
	public String baseUrl;
	
	public ImageEntry[] wallpapers;
	
	public WallpaperList(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
	private WallpaperList(JSONObject jsonObject) throws JSONException {
		this.locale = jsonObject.getString("locale");
		this.status = jsonObject.getInt("status");
		this.count = jsonObject.getInt("count");
		this.baseUrl = jsonObject.getString("baseURL");
		JSONArray arr = jsonObject.getJSONArray("wallpapers");
		int arrlen = arr.length();
		// A length that differs from count is only logged, when debug logging is on, and parsing
		// goes on.
		if (arrlen != this.count) {
			if(DebugLog.enabled)
			DebugLog.error("AvatarList", "len(" + arrlen + " != " + this.count + ")mCount");
		}
		// The array is sized by count, not by the JSON length, and entries are filled from index 0
		// in JSON order.
		this.wallpapers = new ImageEntry[this.count];
		for (int i = 0; i < arrlen; i++) {
			this.wallpapers[i] = new ImageEntry(arr.getJSONObject(i), (byte) 0);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("status=").append(this.status).append("\n");
		builder.append("baseURL=").append(this.baseUrl).append("\n");
		builder.append("count=").append(this.count).append("\n");
		builder.append("--------------").append("\n");
		// The loop runs over count entries, as the array was sized.
		for (int i = 0; i < this.count; i++) {
			ImageEntry entry = this.wallpapers[i];
			builder.append("entryID=").append(entry.entryId).append("\n");
			builder.append("originalFile=").append(entry.originalFile).append("\n");
			builder.append("thumbnailFile=").append(entry.thumbnailFile).append("\n");
			builder.append("\n");
		}
		return builder.toString(); 
	}
}
