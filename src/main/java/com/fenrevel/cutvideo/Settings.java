package com.fenrevel.cutvideo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: one instance over its SharedPreferences. Nothing in the app sets the
 * purchase flag, so it stays false unless the preferences already hold it.
 */
public class Settings {
    public static final String PREFERENCES = "settings";
    public static final String PURCHASE_FLAG = "purchase_flag";
    private static final String VIDEO_COUNT = "video_count";
    private static Settings settings;

    private final Context context;
    private final SharedPreferences preferences;

    private Settings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The instance for this application; a new application (process) gets a new one. */
    public static Settings getSettings(Context context) {
        Context application = context.getApplicationContext();
        if (settings == null || settings.context != application) {
            settings = new Settings(application);
        }
        return settings;
    }

    public boolean getPurchaseFlag() {
        return preferences.getBoolean(PURCHASE_FLAG, false);
    }

    /** Number of exported videos, as My Creations last counted them. */
    public void setVideoCount(int count) {
        preferences.edit().putInt(VIDEO_COUNT, count).apply();
    }
}
