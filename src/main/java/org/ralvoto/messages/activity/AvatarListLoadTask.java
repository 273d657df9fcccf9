/*
 * Loads the avatar catalogue off the main thread and sorts it into the activity's per-category
 * lists. doInBackground calls XmppUtils.fetchCategoryWallpapers with the activity's account id and
 * name. On success it stores the list's base URL in thumbnailBaseUrl and returns the entries.
 * onPostExecute then adds each entry to the list for its category and posts message 0 to
 * uiHandler, or message 1 when the fetch returned nothing.
 */
package org.ralvoto.messages.activity;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.ralvoto.messages.xmpp.ImageEntry;
import org.ralvoto.messages.xmpp.WallpaperList;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.json.JSONException;

public final class AvatarListLoadTask extends AsyncTask {
	final OnlineAvatarChooseActivity activity;

	public AvatarListLoadTask(OnlineAvatarChooseActivity histogram2) {
		this.activity = histogram2;
	}

	private ImageEntry[] fetchAvatars() {
		WallpaperList wallpaperList = null;
		try {
			wallpaperList = XmppUtils.fetchCategoryWallpapers(
					this.activity.accountId, this.activity.accountName);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An IOException, a JSONException or a null list all end here with null, which
		// onPostExecute turns into message 1.
		if (wallpaperList != null) {
			// The base URL is set before the entries are handed back, so the grids build their
			// thumbnail URLs from it.
			this.activity.thumbnailBaseUrl = wallpaperList.baseUrl;
			return wallpaperList.wallpapers;
		}
		return null;
	}

	protected final Object doInBackground(Object[] paramArrayOfObject) {
		return fetchAvatars();
	}

	protected final void onPostExecute(Object result) {
		ImageEntry[] entries = (ImageEntry[]) result;
		if (entries != null) {
			for (int i = 0; i < entries.length; i++) {
				String category = entries[i].category;
				// Matching ignores case, so "Girl" and "girl" both go to girlAvatars. Entries with
				// an empty category or a name not listed here are dropped.
				if (!TextUtils.isEmpty(category)) {
					if (category.equalsIgnoreCase("girl")) {
						this.activity.girlAvatars.add(entries[i]);
					} else if (category.equalsIgnoreCase("aesthetic")) {
						this.activity.aestheticAvatars.add(entries[i]);
					} else if (category.equalsIgnoreCase("boy")) {
						this.activity.boyAvatars.add(entries[i]);
					} else if (category.equalsIgnoreCase("cartoon")) {
						this.activity.cartoonAvatars.add(entries[i]);
					} else if (category.equalsIgnoreCase("baby")) {
						this.activity.babyAvatars.add(entries[i]);
					} else if (category.equalsIgnoreCase("pet")) {
						this.activity.petAvatars.add(entries[i]);
					} else if (category.equalsIgnoreCase("scenery")) {
						this.activity.sceneryAvatars.add(entries[i]);
					} else if (category.equalsIgnoreCase("mask")) {
						this.activity.maskAvatars.add(entries[i]);
					}
				}
			}
			if (org.ralvoto.messages.util.DebugLog.DEBUG) {
				Log.e("jdoe",
						new StringBuilder()
								.append("count-->")
								.append(this.activity.maskAvatars.size())
								.append(";").append(this.activity.girlAvatars.size())
								.append(";")
								.append(this.activity.aestheticAvatars.size())
								.append(";")
								.append(this.activity.boyAvatars.size())
								.append(";")
								.append(this.activity.cartoonAvatars.size())
								.append(";")
								.append(this.activity.babyAvatars.size())
								.append(";").append(this.activity.petAvatars.size())
								.toString());
			}
			// An empty array still counts as success here and sends message 0.
			Message message = new Message();
			message.what = 0;
			this.activity.uiHandler.sendMessage(message);
		} else {
			Message message = new Message();
			message.what = 1;
			this.activity.uiHandler.sendMessage(message);
		}

	}
}
