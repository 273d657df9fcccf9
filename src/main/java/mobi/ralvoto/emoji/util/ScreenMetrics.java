/*
 * Computes pixel sizes for the emoji keyboard from the display metrics, and reads the saved
 * recent-emoji string. getKeyboardHeight stores the short side, dpi and density in static fields
 * on its first call. getShortSide and getLongSide read the metrics again on each call.
 */
package mobi.ralvoto.emoji.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

/**
 * A util class for reading screen metrics.
 */
public final class ScreenMetrics {
	/**
	 * Reference values for the two height formulas in getKeyboardHeight: a screen 640 px wide and
	 * a density of 2.0.
	 */
	private static int baseWidth = 640;
	private static float baseDensity = 2.0f;
	private static int shortSide = 0;
	private static int densityDpi = 0;
	private static float density = 0;

	private static boolean useWidthRatio = false;

	public static int getKeyboardHeight(Context context) {
		// densityDpi also acts as the "not yet read" flag. The metrics are captured once per
		// process, and later calls reuse them, even after the screen rotates.
		if (densityDpi == 0) {
			DisplayMetrics s = context.getResources().getDisplayMetrics();
			if (s.widthPixels > s.heightPixels) {
				shortSide = s.heightPixels;
			} else {
				shortSide = s.widthPixels;
			}

			densityDpi = s.densityDpi;
			density = s.density;
		}

		int h = 0;
		// useWidthRatio is false and nothing in this class assigns it, so the density branch runs.
		// Example: 324 / 2.0 = 162, and adding 0.5 truncates to 162; times density 3.0 plus 0.5
		// gives 486 px. The width branch would give 324 / 640 * 1080 = 546 px on a 1080 px short
		// side.
		if (useWidthRatio) {
			h = (int) (324f / baseWidth * shortSide);
		} else {
			h = (int) (324f / baseDensity + 0.5f);
			h = (int) (h * density + 0.5f);
		}
		return h;
	}

	public static int getShortSide(Context context) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		return screenHeight > screenWidth ? screenWidth : screenHeight;
	}

	public static int getLongSide(Context context) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		return screenHeight > screenWidth ? screenHeight : screenWidth;
	}

	public static String getRecentEmojis(Context context) {
		SharedPreferences emojiPref = context.getSharedPreferences("emoji", Context.MODE_PRIVATE);
		return emojiPref.getString("emoji_recent", "");
	}
}
