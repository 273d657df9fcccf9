/*
 * Converts sizes given in design units to pixels for the current screen, and lazily loads two
 * typefaces from the app's assets. scaleToScreen reads the display metrics on its first call and
 * caches them in static fields. Later calls reuse those values whatever Context they pass. Both
 * typefaces are also cached after their first load.
 */
package cn.belrotor.ioslikeui.display;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

public final class DisplayUtil {
	private static int designWidth = 640;
	private static float densityBase = 2.0f;
	private static int screenShortSide = 0;
	private static int screenDpi = 0;
	private static float screenDensity = 0.0f;
	private static boolean useDesignScale = false;
	
	/**
	 * Adding 0.5 before truncating rounds half up for non-negative products, e.g. 3.2 × 1.5 = 4.8
	 * → 5.3 → 5.
	 */
	public static int scaleRound(float value, float scale) {
		return (int) (value * scale + 0.5f);
	}
	
	public static int scaleToScreen(Context context, int dp) {
		// A zero screenDpi means the metrics have not been read yet, so they are filled in only
		// once.
		if (screenDpi == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			if (dm.widthPixels > dm.heightPixels) {
				screenShortSide = dm.heightPixels;
			}
			else {
				screenShortSide = dm.widthPixels;
			}
			screenDpi = dm.densityDpi;
			screenDensity = dm.density;
		}
		
		// Design mode scales linearly against a 640-unit-wide layout, e.g. 70 on a 1080 px short
		// side gives (int)(70 / 640 × 1080) = 118.
		if (useDesignScale) {
			return (int) ((float) dp / designWidth * screenShortSide);
		}
		else {
			// Otherwise the value is halved with rounding, then multiplied by the density, e.g. dp
			// 70 at density 3 gives 35 → 105.
			int dpi = (int) (dp / densityBase + 0.5f);
			return (int) (dpi * screenDensity + 0.5f);
		}
		
		
	}

	public static int getShortSide(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		return height <= width ? height : width ;
	}
	
	public static int getLongSide(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		return height <= width ? width : height;
	}
	
	private static Typeface lightTypeface;
	/**
	 * Created from the application context's assets on the first call; later calls return the same
	 * instance.
	 */
	public static Typeface getLightTypeface(Context context) {
		if (lightTypeface == null) {
			lightTypeface =
					Typeface.createFromAsset(context.getApplicationContext().getAssets(), "HelveticaNeueLTStd-Lt-large-less-greater.otf");
		}
		
		return lightTypeface;
	}
	
	private static Typeface regularTypeface;
	public static Typeface getRegularTypeface(Context context) {
		if (regularTypeface == null) {
			regularTypeface =
					Typeface.createFromAsset(context.getApplicationContext().getAssets(), "Helvetica.ttf");
		}
		
		return regularTypeface;
	}
}
