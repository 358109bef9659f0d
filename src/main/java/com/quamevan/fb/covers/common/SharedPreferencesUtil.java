/*
 * Thin wrappers around the app's default SharedPreferences for strings and booleans; each write
 * uses a synchronous commit and the typed savers return its result. saveStr2 and getStr2 use the
 * calling activity's private preferences instead, so they need an Activity context and see
 * separate values. Named accessors fix the keys for the image folder path and the remove-ads flag.
 */
package com.quamevan.fb.covers.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SharedPreferencesUtil {

    private SharedPreferencesUtil() {
    }


    public static String getStr(Context ctx, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs != null ? prefs.getString(key, null) : null;
    }

    /**
     * A null or empty key is refused, returning false without writing.
     */
    public static boolean saveStr(Context ctx, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        }
        return false;
    }

    public static void saveStr2(Context ctx, String key, String value) {
        // The cast throws ClassCastException for any context that is not an Activity.
        SharedPreferences sharedPref = ((Activity) ctx).getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStr2(Context ctx, String key) {
        SharedPreferences sharedPref = ((Activity) ctx).getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getString(key, null);
    }

    public static boolean saveBool(Context ctx, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            return editor.commit();
        }
        return false;
    }


    public static boolean getBool(Context ctx, String key, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs != null ? prefs.getBoolean(key, defaultValue) : defaultValue;
    }

    public static void savePathImg(Context ctx, String folder) {
        saveStr(ctx, "folder_img_path", folder);
    }

    public static String getPathImg(Context ctx) {
        return getStr(ctx, "folder_img_path");
    }

    public static void setRemoveAds(Context ctx, boolean remove) {
        saveBool(ctx, "key_remove_ads_clash_wp", remove);
    }

    /**
     * Defaults to false, so ads stay enabled until setRemoveAds(true) has been stored.
     */
    public static boolean getRemoveAds(Context ctx) {
        return getBool(ctx, "key_remove_ads_clash_wp", false);
    }
}
