/*
 * Builds the context and user blocks of an event chunk from the current session, device and user
 * IDs. Both read the device ID from Repro, which creates and stores it on first use.
 */
package io.repro.android;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the context and user blocks of an event chunk.
 */
public final class PayloadFactory {
    private PayloadFactory() {}

    public static JSONObject createContextJson(String sessionId) {
        JSONObject context = new JSONObject();
        try {
            context.put("session_id", sessionId);
            context.put("device_id", Repro.getDeviceID());
            context.put("os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            ErrorReporter.report("Failed to build context json.", e);
        }
        return context;
    }

    public static JSONObject createUserJson() throws JSONException {
        // JSONObject.NULL is used because putting a plain null removes the key in org.json, so a
        // missing user is sent as an explicit JSON null.
        return new JSONObject()
                .put("user_id", Repro.getUserID() == null ? JSONObject.NULL : Repro.getUserID())
                .put("device_id", Repro.getDeviceID());
    }
}
