/*
 * Process-wide access to one SharedPreferences file named home_settings, opened in multi-process
 * mode. Static helpers fetch the lazily created singleton and read, write or remove single keys.
 * The put helpers all write through the one shared Editor and commit synchronously, so a commit
 * also writes any changes other callers left pending on that Editor from getEditor.
 */
package org.ralvoto.messages.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class HomeSettings {

	private static HomeSettings instance = null;
	
	private final Context context;
	
	private final SharedPreferences preferences;

	private final Editor editor;

	private HomeSettings(Context context) {
		
		this.context = context;
		
		this.preferences = this.context.getSharedPreferences(
		    "home_settings", Context.MODE_MULTI_PROCESS);
		// A single Editor is created here and reused by every put helper and by each getEditor
		// caller.
		this.editor = this.preferences.edit();
	}

	/**
	 * The Context from the first call is kept for the life of the process, and the Contexts of
	 * later calls are ignored.
	 */
	public synchronized static HomeSettings getInstance( Context context) {
		
		if (instance == null) {
			instance = new HomeSettings(context);
		}
		
		return instance;
	}
	
	public final synchronized SharedPreferences getPreferences() {
		return preferences;
	}

	public final synchronized SharedPreferences.Editor getEditor() {
		return editor;
	}
	
	public static void removeValue(Context context, String key) {
		
		// Uses a fresh editor instead of the shared one, so this commit carries only the removal.
		HomeSettings.getInstance(context).getPreferences().edit().remove(key)
				.commit();
		
	}

	public static boolean getBoolean2(Context context, String key,
			boolean defaultvalue) {
		
		return HomeSettings.getInstance(context).getPreferences().getBoolean(key, defaultvalue);
		
	}

	public static void putBoolean2(Context context, String key, boolean boolset) {
		
		HomeSettings.getInstance(context).getEditor().putBoolean(key, boolset).commit();
		
	}

	public static String getString2(Context context, String key,
			String defaultvalue) {
		
		return HomeSettings.getInstance(context).getPreferences().getString(key, defaultvalue);
		
	}

	/**
	 * Returns a boxed Boolean, although the underlying lookup never yields null.
	 */
	public static Boolean contains2(Context context, String key) {
		
		return HomeSettings.getInstance(context).getPreferences().contains(key);
		
	}

	public static void putString2(Context context, String key, String strset) {
		
		HomeSettings.getInstance(context).getEditor().putString(key, strset).commit();
		
	}

	/**
	 * The Long default is unboxed, so passing null throws NullPointerException.
	 */
	public static Long getLong2(Context context, String key, Long lValue) {
		return HomeSettings.getInstance(context).getPreferences().getLong(key, lValue);

	}

	/**
	 * A null lsetting is unboxed too and throws NullPointerException before anything is written.
	 */
	public static void putLong2(Context context, String key, Long lsetting) {
		HomeSettings.getInstance(context).getEditor().putLong(key, lsetting).commit();

	}

	public static int getInt2(Context context, String key, int iValue) {
		return HomeSettings.getInstance(context).getPreferences().getInt(key, iValue);

	}

	public static void putInt2(Context context, String key, int isetting) {
		HomeSettings.getInstance(context).getEditor().putInt(key, isetting).commit();

	}
	
}
