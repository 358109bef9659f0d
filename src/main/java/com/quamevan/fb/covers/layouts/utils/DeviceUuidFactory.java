package com.quamevan.fb.covers.layouts.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One random UUID per install, made on first use and kept in its own preferences file. The
 * backend keys this device's votes and favourites on it, so it must not change between runs.
 */
public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        // Locked so two first calls on different threads cannot store two different ids.
        synchronized (DeviceUuidFactory.class) {
            Context app = context.getApplicationContext();
            if (app == null)
                app = context;
            final SharedPreferences prefs = app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            final String id = prefs.getString(PREFS_DEVICE_ID, null);
            UUID stored = null;
            if (id != null) {
                try {
                    stored = UUID.fromString(id);
                } catch (IllegalArgumentException e) {
                    // A damaged value is replaced below.
                }
            }
            if (stored == null) {
                stored = UUID.randomUUID();
                prefs.edit().putString(PREFS_DEVICE_ID, stored.toString()).commit();
            }
            uuid = stored;
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
