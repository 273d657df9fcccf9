/*
 * Resolves emoji drawable names to Drawables from a selected theme package, falling back to the
 * app's own resources, and keeps the selection in shared preferences. init builds the single
 * instance once with the application context, loads the theme's Resources, and then initialises
 * EmojiManager, so both singletons exist once init returns. Loaded drawables are cached by name in
 * an LRU cache, and every caller gets a new Drawable made from the cached one's constant state.
 * setTheme stores a new package, empties the cache and reloads the resources.
 */
package mobi.ralvoto.emoji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 表情主题管理
 * @File: EmojiThemeManager
 * @Package mobi.ralvoto.emoji
 */

public final class EmojiThemeManager {
    private static EmojiThemeManager instance = null;
    /**
     * With LruCache's default entry size of one, it holds at most 64 drawables.
     */
    LruCache drawableCache = new LruCache(64);
    private Context appContext = null;
    private Resources appResources = null;
    /**
     * Resources of themePackage, or the app's own when the theme is the app itself or its package
     * cannot be found.
     */
    private Resources themeResources = null;
    private String themePackage = null;

    private EmojiThemeManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.appResources = this.appContext.getResources();
        this.loadTheme();
        EmojiManager.init(this.appContext);
    }

    public static EmojiThemeManager getInstance() {
        return instance;
    }

    /**
     * Later calls do nothing, even with another context, so EmojiManager is initialised only by
     * the first call.
     */
    public static void init(Context context) {
        if(instance == null) {
            instance = new EmojiThemeManager(context);
        }

    }

    private void loadTheme() {
        this.themePackage = this.getCurrentThemePackage();
        // When the stored package is the app's own, its Resources are reused directly.
        if(!this.themePackage.equals(this.appContext.getPackageName())) {
            try {
                this.themeResources = this.appContext.getPackageManager().getResourcesForApplication(this.themePackage);
                return;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        this.themeResources = this.appResources;
    }

    public final List getAvailableThemes() {
        // Lists the activities that answer the theme action; the app's own package always comes
        // first.
        Intent intent = new Intent("org.ralvoto.emoji.THEME");
        PackageManager packageManager = this.appContext.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        ArrayList themes = new ArrayList();
        themes.add(this.appContext.getPackageName());
        Iterator<ResolveInfo> iterator = resolveInfos.iterator();

        while(iterator.hasNext()) {
            ResolveInfo info = iterator.next();
            String packageName = info.resolvePackageName;
            if(packageName == null) {
                // When resolvePackageName is absent, the package comes from whichever component
                // info is present, activity first.
                packageName = (info.activityInfo != null ? info.activityInfo : info.serviceInfo).applicationInfo.packageName;
            }

            // Only packages with this name prefix count as themes; others answering the action are
            // left out.
            if(packageName.startsWith("org.ralvoto.messages.emoji")) {
                themes.add(packageName);
            }
        }

        return themes;
    }

    public final String getThemeName(String packageName) {
        String themeName;
        try {
            PackageManager packageManager = this.appContext.getPackageManager();
            Resources resources = packageManager.getResourcesForApplication(packageName);
            int identifier = resources.getIdentifier("emoji_theme_name", "string", packageName);
            // getIdentifier returns 0 for a missing name, so only a positive id is read.
            if (identifier > 0) {
                themeName = resources.getString(identifier);
                return themeName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached when the package is not installed or has no theme-name string; the name then
        // comes from the app's own resources.
        themeName = this.appResources.getString(EmojiDimenIds.emojiDimenId);
        return themeName;
    }

    /**
     * Looks in the cache first, then searches the theme package and after it the app package for a
     * drawable of that name. Any exception or error during the search is swallowed and gives null,
     * and null results are not cached, so a missing name is searched again on every call.
     */
    public final Drawable getDrawable(String name) {
        Drawable drawable = (Drawable) this.drawableCache.get(name);
        Drawable result;
        if(drawable != null) {
            // A new Drawable on each call, so bounds set by one span do not move another.
            result = drawable.mutate().getConstantState().newDrawable();
        } else {

            int identifier;
            try {
                identifier = this.themeResources.getIdentifier(name, "drawable", this.themePackage);
                if (identifier > 0 && drawable == null) {
                    drawable = this.themeResources.getDrawable(identifier);
                }

                // fall back to the application's own drawable
                if (drawable == null) {
                    identifier = this.appResources.getIdentifier(name, "drawable", this.appContext.getPackageName());
                    if (identifier > 0) {
                        drawable = this.appResources.getDrawable(identifier);
                    }
                }
            } catch (Exception e) {
            } catch (Throwable t) {
            }

            if (drawable != null) {
                this.drawableCache.put(name, drawable);
                result = drawable.mutate().getConstantState().newDrawable();
            } else {
                result = null;
            }
        }

        return result;
    }

    public final String getCurrentThemePackage() {
        // Defaults to the app's own package name when nothing has been stored.
        String themePackage = this.appContext.getSharedPreferences("emoji_shared", Context.MODE_PRIVATE).getString("key_emoji_theme", this.appContext.getPackageName());
        return themePackage;
    }

    public final void setTheme(String theme) {
        if(!TextUtils.isEmpty(theme)) {
            // Null or empty names are ignored; the cache is emptied before switching so the old
            // theme's drawables are not served afterwards.
            this.clearCache();
            SharedPreferences.Editor editor = this.appContext.getSharedPreferences("emoji_shared", Context.MODE_PRIVATE).edit();
            editor.putString("key_emoji_theme", theme);
            // commit writes synchronously, so loadTheme, which reads the preference back, sees the
            // new value.
            editor.commit();
            this.loadTheme();
        }

    }

    public final void clearCache() {
        if(this.drawableCache != null) {
            this.drawableCache.evictAll();
        }

    }

}
