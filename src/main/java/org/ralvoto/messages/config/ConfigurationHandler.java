package org.ralvoto.messages.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import org.ralvoto.messages.provider.MessageStatusWriter;

/**
 * Keeps the app in the language chosen in its settings (language_key): applied at start and again
 * whenever the system configuration changes.
 */
public final class ConfigurationHandler {
    private static ConfigurationHandler sInstance;

    private final Context context;

    private ConfigurationHandler(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        sInstance = new ConfigurationHandler(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        sInstance.applyConfiguration(new Configuration(context.getResources().getConfiguration()));
    }

    public static synchronized ConfigurationHandler getInstance() {
        return sInstance;
    }

    /**
     * Puts the chosen language into the configuration and the app's resources; without a choice
     * the system's language stays.
     */
    public void applyConfiguration(Configuration newConfig) {
        String language = MessageStatusWriter.getString(context, "language_key", null);
        if (language == null || language.length() == 0) {
            return;
        }
        Locale locale;
        int dash = language.indexOf('-');
        if (dash < 0) {
            dash = language.indexOf('_');
        }
        if (dash > 0) {
            locale = new Locale(language.substring(0, dash), language.substring(dash + 1));
        } else {
            locale = new Locale(language);
        }
        if (locale.equals(newConfig.locale)) {
            return;
        }
        newConfig.locale = locale;
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
    }
}
