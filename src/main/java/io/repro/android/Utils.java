/*
 * Holds the application context for the module and offers small file, stream and thread helpers.
 * setContext must run before anything that reads getContext, which returns null until then. JSON
 * is read and written as UTF-8 text, and delete walks a directory tree depth first.
 */
package io.repro.android;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {
    private static volatile Context context;

    private Utils() {}

    @Nullable
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        // Stores the application-wide context, not the one passed in, so an Activity handed in
        // here is not kept alive by the static field.
        context = appContext.getApplicationContext();
    }

    /**
     * Reads the whole stream as one JSON object and closes it; null when it can't be read or
     * parsed.
     */
    @Nullable
    public static JSONObject readJson(InputStream inputStream) {
        // The caller's stream is closed on every path, including a read or parse failure.
        try (InputStream is = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An empty stream gives an empty string, which org.json rejects, so the method returns
            // null for it.
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Logger.log("Utils: failed to read json.", e);
            return null;
        }
    }

    /**
     * With append true the text is added after what the file already holds, with no separator
     * between objects.
     */
    public static void writeJson(JSONObject json, File file, boolean append) throws IOException {
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void delete(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so only the file
        // itself is then deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The exists check keeps an already missing file from being logged as a failed delete.
        if (file.exists() && !file.delete()) {
            Logger.log("Utils: failed to delete " + file);
        }
    }

    public static ExecutorService newExecutor(final String threadName) {
        // The pool has one worker thread with the given name, so tasks run one at a time in the
        // order they were submitted.
        return Executors.newSingleThreadExecutor(r -> new Thread(r, threadName));
    }
}
