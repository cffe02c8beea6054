/*
 * Reads a batch of event JSON files into one upload payload, shifting each event's tracked_at by a
 * time offset and noting which marker events appear. The constructor does all file reading and
 * flag setting, so buildJson only assembles the context, the collected events and, when a
 * user-related event was seen, a freshly created user object. A file whose JSON cannot be parsed,
 * or which lacks a name or tracked_at, is deleted. A file that cannot be opened is reported and
 * kept on disk.
 */
package io.repro.android.eventupload;

import io.repro.android.ErrorReporter;
import io.repro.android.Logger;
import io.repro.android.PayloadFactory;
import io.repro.android.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chunk of event log files
 */
class EventChunk {

  // Events which make the chunk carry the user profile
  private final static Set<String> internalEventNames = new HashSet<String>() {{
    // Membership is tested by exact event name, and a single match anywhere in the batch is enough
    // to attach the user object.
    add("___repro___move_to_foreground");
    add("___repro___set_user_profile");
  }};
  private JSONArray events = new JSONArray();
  private boolean hasUserEvent = false;
  private JSONObject context;
  /**
   * Package-visible because the uploader reads it after construction to decide whether the
   * session's directory should be removed.
   */
  boolean hasMoveToBackground = false;

  EventChunk(File[] files, JSONObject context, long snapshotToCurrentOffset) {
    this.context = context;
    for (File eventFile: files) {
      try {
        InputStream inputStream = new FileInputStream(eventFile);
        JSONObject json = Utils.readJson(inputStream);

        if (json == null) {
          Logger.log("EventChunk: failed to load json from event file.");
          Utils.delete(eventFile);
          continue;
        }

        // Only the in-memory JSON gets the shifted timestamp; the file on disk keeps the value it
        // was read with.
        json.put("tracked_at", io.repro.android.util.TimeUtil.applyOffset(json.getString("tracked_at"), snapshotToCurrentOffset));
        String eventName = json.getString("name");
        // Guarded so that once a matching event sets the flag, later non-matching events in the
        // same batch cannot clear it.
        if (!hasUserEvent) {
          hasUserEvent = internalEventNames.contains(eventName);
        }

        if (!hasMoveToBackground) {
          hasMoveToBackground = eventName.equals("___repro___move_to_background");
        }

        events.put(json);
      } catch (FileNotFoundException e) {
        ErrorReporter.report("EventFileUtil: Failed to load an event file.", e);
      } catch (JSONException | NullPointerException e) {
        Logger.log("EventFileUtil: Failed to get data from json.", e);
        Utils.delete(eventFile);
      }
    }
  }

  /**
   * Returns null only when a put fails; the uploader treats a null payload as a failed upload and
   * deletes the files.
   */
  JSONObject buildJson() {
    try {
      return new JSONObject() {{
        put("context", context);
        put("events", events);
        if (hasUserEvent) {
          put("user", PayloadFactory.createUserJson());
        }
      }};
    } catch (JSONException e) {
      ErrorReporter.report("Failed to build event chunk json.", e);
      return null;
    }
  }

}
