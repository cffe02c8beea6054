/*
 * Keeps one uploader per session ID in a single static HashMap. Every method synchronizes on the
 * class, so calls from different threads do not interleave, and putting an existing ID replaces
 * the earlier uploader.
 */
package io.repro.android.eventupload;

import java.util.HashMap;
import java.util.Map;

public class UploaderRegistry {
    private final static Map<String, EventChunkUploader> uploaders = new HashMap<>();

    public synchronized static EventChunkUploader getUploader(String sessionID) {
        return uploaders.get(sessionID);
    }

    public synchronized static void putUploader(String sessionID, EventChunkUploader uploader) {
        uploaders.put(sessionID, uploader);
    }

    public synchronized static void removeUploader(String sessionID) {
        uploaders.remove(sessionID);
    }
}
