package com.pelrevia.hpay;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application: keeps the app's settings (merchant number, phone, agreement flag...) by key in
 * SharedPreferences, and the ad position ids.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public String SPLASH_ID = "splash";
    public String BANNER_ID = "banner";

    private SharedPreferences preferences;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("hpay", Context.MODE_PRIVATE);
    }

    public String get(String key, String def) {
        return preferences.getString(key, def);
    }

    public void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
