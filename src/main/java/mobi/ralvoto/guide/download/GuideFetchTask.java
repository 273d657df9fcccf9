/*
 * Fetches guide JSON from RalvotoApi off the main thread and parses it into GuideData. The handler
 * then gets what 0 with the data when the status equals STATUS_OK, and what 1 otherwise. On
 * success, a ResultDispatcher thread is also started; it swaps each app's default icon for a
 * downloaded one and sends a later what-3 message. Parsing stores the guide version in the given
 * SharedPreferences under "version_key". It clears the BitmapLoader cache when the server's
 * version is higher than the stored one.
 */
package mobi.ralvoto.guide.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import mobi.ralvoto.guide.apps.AppInfo;
import mobi.ralvoto.guide.apps.GuideData;
import mobi.ralvoto.guide.net.BitmapLoader;
import mobi.ralvoto.guide.net.RalvotoApi;
import mobi.ralvoto.guide.net.GuideConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GuideFetchTask extends AsyncTask<Void, Void, GuideData> {
	/**
	 * Package-private so ResultDispatcher can post its what-3 message to the same handler; when
	 * null, no message is sent at all.
	 */
	Handler handler = null;
	private Context context = null;
	/**
	 * Shared BitmapLoader: gives placeholder icons during parsing and downloads real icons in
	 * ResultDispatcher.
	 */
	BitmapLoader settings = null;

	private SharedPreferences preferences = null;

	@Override
	protected final GuideData doInBackground(Void... args) {
		return buildGuideData();
	}

	@Override
	protected final void onPostExecute(GuideData resultGuideData) {
		// buildGuideData always returns an object, but its status stays unset after a failed
		// fetch, and STATUS_OK.equals(null) is false, which yields what 1.
		Message msg = new Message();
		if (GuideConstants.STATUS_OK.equals(resultGuideData.getStatus())) {
			msg.what = 0;
			msg.obj = resultGuideData;
			// 下载图标
			new Thread(new ResultDispatcher(this, resultGuideData)).start();

		} else {
			msg.what = 1;
		}
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public GuideFetchTask(Context context, Handler handler, SharedPreferences prf) {
		this.context = context;
		this.handler = handler;
		this.preferences = prf;
		settings = BitmapLoader.getInstance(context);
	}

	private GuideData buildGuideData() {

		GuideData gd = new GuideData();
		String strJSON = null;
		try {
			strJSON = RalvotoApi.fetchGuide(context);
			// A null response or any exception returns an empty GuideData, which onPostExecute
			// reports as failure.
			if (strJSON == null) {
				return gd;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return gd;
		}
		try {
			JSONObject json = new JSONObject(strJSON);

			String status = (String) json.get("status");
			gd.setStatus(status);
			gd.setFullGuideUrl((String) json.get("url_full_guide"));

			// With STATUS_ERROR only status and the full-guide URL are filled; the app lists stay
			// unset.
			if (!GuideConstants.STATUS_ERROR.equals(status)) {
				JSONObject guide = (JSONObject) json.get("guide");
				// version | locale | style | curr_app | dependencies | options
				gd.setVersion(guide.getString("version"));
				gd.setLocale(guide.getString("locale"));
				gd.setStyle(guide.getString("style"));

				// Example: saved 3 and server "4" clears the cache and stores 4. On first run the
				// default 0 makes any positive version clear it.
				int saved_version = preferences.getInt("version_key", 0);
				int current_version = Integer.valueOf(guide.getString("version")).intValue();
				Boolean flag = current_version > saved_version;
				if (flag) {
					BitmapLoader.clearCache();
				}

				// Written every time, so a lower server version also replaces the saved one.
				preferences.edit().putInt("version_key", Integer.valueOf(guide.getString("version"))).commit();

				JSONObject app = null;
				// getString throws JSONException for a missing key, so a guide without curr_app
				// ends in the catch below with STATUS_ERROR.
				if (guide.getString("curr_app") != null) {
					app = new JSONObject(guide.getString("curr_app"));

					gd.setCurrentApp(parseAppItem(app, "curr_app"));

					// Lists are read as strings and parsed again, which accepts either a nested
					// array or a string holding array JSON.
					JSONArray dependenciesArray = new JSONArray(guide.getString("dependencies"));
					ArrayList<AppInfo> dependencies = new ArrayList<AppInfo>();
					for (int i = 0; i < dependenciesArray.length(); i++) {
						dependencies.add(parseAppItem(((JSONObject) dependenciesArray.get(i)), "depends"));
					}
					gd.setDependencies(dependencies);

					JSONArray optionsArray = new JSONArray(guide.getString("options"));
					ArrayList<AppInfo> options = new ArrayList<AppInfo>();
					for (int i = 0; i < optionsArray.length(); i++) {
						options.add(parseAppItem(((JSONObject) optionsArray.get(i)), "options"));
					}
					gd.setOptions(options);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse failure overrides an already stored OK status, so onPostExecute sends what
			// 1 and no icons are loaded.
			gd.setStatus(GuideConstants.STATUS_ERROR);
		}
		return gd;

	}

	/**
	 * Every key is required, so one missing field fails the whole guide. where ("curr_app",
	 * "depends" or "options") is stored through setVersionName. The urlIcon value goes to
	 * setDownloadUrl, which is the address ResultDispatcher loads icons from, and urlAPK goes to
	 * setIconUrl.
	 */
	private AppInfo parseAppItem(JSONObject json, String where) throws JSONException {
		AppInfo app = new AppInfo();
		app.setPackageName(json.getString("packName"));
		app.setTitle(json.getString("strTitle"));
		app.setDescription(json.getString("strDesc"));
		app.setDownloadUrl(json.getString("urlIcon"));
		app.setId(json.getString("urlImage"));
		app.setPercent(json.getString("weight"));
		app.setSummary(json.getString("instPercent"));
		// A placeholder until ResultDispatcher replaces it with the downloaded bitmap.
		app.setIcon(settings.getDefaultBitmap());
		app.setVersionName(where);
		app.setIconUrl(json.getString("urlAPK"));
		app.setRequiredVersion(json.getString("strLatestVerName"));

		return app;
	}
}
