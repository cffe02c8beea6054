package io.repro.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * The device and the user that the module reports for. The device ID is made once and kept in the
 * app's preferences.
 */
public final class Repro {
    private static volatile String userId;

    private Repro() {}

    /**
     * Utils.setContext must have run first. Synchronized so two first calls can't each make and
     * store a different ID. apply() writes later, but the preferences return the new value at
     * once.
     */
    public static synchronized String getDeviceID() {
        SharedPreferences prefs = Utils.getContext().getSharedPreferences("io.repro.android", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    @Nullable
    public static String getUserID() {
        return userId;
    }

    public static void setUserID(@Nullable String id) {
        userId = id;
    }
}
