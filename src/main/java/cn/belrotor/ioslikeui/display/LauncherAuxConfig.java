/*
 * Holds launcher layout settings in a process-wide singleton whose Resources and Context come from
 * a companion package when it is installed. Otherwise it falls back to the caller's own app.
 * Construction also sets the static isPad flag from a stored "pad_switch" preference or, failing
 * that, from an estimated screen diagonal in inches. getInstance builds the object only on the
 * first call, and clearInstance makes the next call rebuild it. Access is not synchronized.
 */
package cn.belrotor.ioslikeui.display;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class LauncherAuxConfig {
	private static LauncherAuxConfig instance;

	private String auxPackageName = "cn.belrotor.launcherAux";
	private Resources auxResources;
	private Context context;

	public int cellWidth = 89;
	public int cellHeight = 89;
	public int cellSpacingX = 89;
	public int cellSpacingY = 89;

	public int titleTextSize = 16;
	public int labelTextSize = 18;
	public boolean showTitles = true;
	public static boolean isPad = false;
	private final SharedPreferences preferences;

	/**
	 * The Context matters only on the call that creates the instance; later calls ignore it.
	 */
	public static LauncherAuxConfig getInstance(Context context) {
		if (instance == null) {
			instance = new LauncherAuxConfig(context);
		}

		return instance;
	}
	public static void clearInstance() {
		instance = null;
	}
	private LauncherAuxConfig(Context context) {
		preferences = context.getSharedPreferences("home_settings",Context.MODE_PRIVATE);
		auxResources = loadAuxResources(context);
		// The companion's package context is attempted only after its Resources loaded. If either
		// step fails, the fallback below applies.
		if (auxResources != null) {
			try {
				this.context = context.createPackageContext(auxPackageName,
						Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The fallback keeps auxResources, auxPackageName and context all pointing at the same
		// app.
		if (auxResources == null || this.context == null) {
			auxResources = context.getResources();
			auxPackageName = context.getPackageName();
			this.context = context;
		}
		//判断平板和手机
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		float density = dm.scaledDensity;
		int densityDpi = dm.densityDpi;
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		// Reported physical dpi below the density bucket is raised to it, which shrinks the
		// estimate. For example, 1080×1920 px with xdpi 400 and densityDpi 480 gives √(2.25² + 4²)
		// ≈ 4.59 in.
		if(xdpi<=densityDpi){
			xdpi = densityDpi;
		}
		if(ydpi<=densityDpi){
			ydpi = densityDpi;
		}
		double sqr = Math.pow(screenWidth /xdpi, 2) + Math.pow(screenHeight /ydpi, 2);
		double inch = Math.sqrt(sqr);
		// For estimates between 4.6 and 6.5 in, the diagonal is recomputed from the raw, unclamped
		// xdpi and ydpi.
		if(inch >= 4.6f && inch <= 6.5f) {
			sqr = Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2);
			inch = Math.sqrt(sqr);
		}
		// A stored "pad_switch" value overrides the size estimate. Without it, only a diagonal
		// above 6.5 in counts as a pad.
		if(preferences.contains("pad_switch"))
		{
			if(preferences.getBoolean("pad_switch", false))
			{
				isPad=true;
			}
			else{
				isPad=false;
			}
		}
		else {
			if(inch>6.5f)
			{
				isPad=true;
			}
			else {
				isPad=false;
			}
		}

	}


	
	/**
	 * Returns null when the companion package is not installed.
	 */
	private Resources loadAuxResources(Context context) {
		Resources res = null;

		PackageManager pm = context.getPackageManager();
		try {
			res = pm.getResourcesForApplication(auxPackageName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return res;
	}
}
