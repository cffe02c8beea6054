/*
 * Uploads the events stored in one session's directory at a fixed interval, sending each batch as
 * a single JSON POST from a background executor task. start queues a loop that sleeps, stops on
 * interrupt, opt-out, a changed session ID or an empty directory, rewrites context.json, builds an
 * EventChunk from the listed files, sends it through ResponsiveRequest with a 15-second limit and
 * passes the outcome to handleResult. handleResult decides which files are deleted and whether the
 * loop continues. The running flag is the only state the loop condition reads, and its accessors
 * synchronize on the instance.
 */
package io.repro.android.eventupload;

import io.repro.android.Config;
import io.repro.android.Logger;
import io.repro.android.OptIn;
import io.repro.android.PayloadFactory;
import io.repro.android.Utils;
import io.repro.android.http.HttpRequest;
import io.repro.android.http.ResponsiveRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class EventChunkUploader {

    private boolean running = false;
    /**
     * The upload loop queued by start runs as a task on this executor for as long as running stays
     * true.
     */
    private final ExecutorService executor = Utils.newExecutor("io.repro.android.EventChunkUploader");
    /**
     * Public and read again before every sleep, so a new value takes effect from the next pass.
     */
    public int uploadIntervalMs;
    private File eventDir;
    private long timeOffset;
    /**
     * Counts DoNext results only for chunks containing move_to_background: values 0, 1 and 2 allow
     * another pass, so the fourth such failure stops the loop.
     */
    private int retryCount = 0;
    /**
     * Compared with Config.getSessionId on every pass; a mismatch ends the loop so this uploader
     * never sends after its session has been replaced.
     */
    private String sessionId;

    public EventChunkUploader(File eventDir, int uploadIntervalMs, long snapshotOffset, String sessionId) {
        this.eventDir = eventDir;
        this.uploadIntervalMs = uploadIntervalMs;
        this.timeOffset = snapshotOffset;
        this.sessionId = sessionId;
    }

    /**
     * Succeeded and Failed both lead to file deletion; DoNext leaves files in place for the next
     * pass.
     */
    enum UploadResult {Succeeded, Failed, DoNext};
    private UploadResult uploadChunk(String body) {
        HttpRequest request = buildRequest(body);
        ResponsiveRequest req = new ResponsiveRequest();
        try {
            // 15 sec timeout for uploading event chunk.
            Logger.log("EventChunkUploader: start uploading.");
            // Handed to ResponsiveRequest, which throws ResponseTimeoutException when the worker
            // has not finished in 15000 ms.
            long timeout = 15 * 1000;
            io.repro.android.http.response.HttpResponse httpResponse = req.execute(request, timeout);
            // ResponsiveRequest returns null on cancellation, and HttpRequest returns null when
            // there is no validated network, the thread is interrupted or the socket is lost.
            if (httpResponse == null) {
                // The request could not be performed, so try again later.
                Logger.log("EventChunkUploader: response is null");
                return UploadResult.DoNext;
            }
            int statusCode = httpResponse.getStatusCode();
            // Tested before the 2xx and 4xx ranges so that 429 is retried even though it lies in
            // the 4xx range.
            if (isRetryableStatus(statusCode)) {
                Logger.log("EventChunkUploader: failed to upload. will retry. status code: " + statusCode);
                return UploadResult.DoNext;
            } else if (statusCode >= 200 && statusCode < 300) {
                Logger.log("EventChunkUploader: succeeded to upload");
                return UploadResult.Succeeded;
            } else if (statusCode >= 400 && statusCode < 500) {
                Logger.log("EventChunkUploader: failed to upload. status code: " + statusCode);
                return UploadResult.Failed;
            } else {
                // Covers 1xx, 3xx and any code outside 100 to 599; these are retried.
                Logger.log("returned invalid status: " + statusCode);
                return UploadResult.DoNext;
            }
        } catch (IOException e) {
            // Retry on I/O errors.
            Logger.log("EventChunkUploader: get IOException error, will retry", e);
            // ResponseTimeoutException is an IOException, so a timed-out upload also ends here and
            // is retried.
            return UploadResult.DoNext;
        } catch (IllegalStateException e) {
            Logger.log("EventChunkUploader: get unexpected error", e);
            return UploadResult.Failed;
        }
    }

    private void handleResult(UploadResult result, boolean hasMoveToBackground,
                              File[] eventFilesInDirectory) {
        switch (result) {
            case DoNext:
                // Only sessions that are ending have a retry limit; otherwise DoNext is neither
                // counted nor limited and the loop simply tries again after the next sleep.
                if (hasMoveToBackground) {
                    Logger.log("EventChunkUploader: retry count " + retryCount);
                    // Trace: retryCount 0, 1 and 2 each become one higher and the loop continues;
                    // at 3 running is set false and the files stay on disk.
                    if (retryCount <= 2) {
                        // retry
                        Logger.log("EventChunkUploader: will retry");
                        retryCount += 1;
                    } else {
                        // give up after 3 retries
                        Logger.log("EventChunkUploader: reached max retry count.");
                        setRunning(false);
                    }
                }
                // Without move_to_background, just try later and don't delete the event files.
                break;
            case Succeeded:
            case Failed:
                // When the batch includes move_to_background, the loop stops and the whole
                // directory, context.json included, is removed. Otherwise only the listed files
                // are deleted, so events written after the listing remain for the next pass.
                if (hasMoveToBackground) {
                    setRunning(false);
                    // Delete the whole directory when the current session ends.
                    Utils.delete(eventDir);
                } else {
                    // just delete the event files which have been uploaded.
                    for (File f:eventFilesInDirectory) {
                        Utils.delete(f);
                    }
                }
                break;
        }
    }

    /**
     * Only overwrites an existing context.json and never creates one; a failed write is retried
     * once, then the earlier content stays.
     */
    private void writeContext(JSONObject context) {
        File contextFile = new File(eventDir, "context.json");
        if (!contextFile.exists()) {
            Logger.log("EventChunkUploader: context json doesn't exist");
            return;
        }
        try {
            Utils.writeJson(context, contextFile, false);
        } catch (IOException e) {
            // try again
            Logger.log("EventChunkUploader: failed write context information to file for the first time.", e);
            try {
                Utils.writeJson(context, contextFile, false);
            } catch (IOException e1) {
                // skip.
                Logger.log("EventChunkUploader: failed write context information to file for the second time.", e1);
            }
        }
    }

    private boolean isRetryableStatus(int statusCode) {
        // True for 429 and for every code from 500 through 599.
        return (statusCode == 429 || (statusCode >=500 && statusCode < 600));
    }

    private HttpRequest buildRequest(String body) {
        // HttpRequest applies extra headers before headers, so a key present in both would end
        // with the jsonHeaders value.
        return new HttpRequest.HttpRequestBuilder(HttpRequest.HttpMethod.POST, Config.ApiConfig.eventsUrl())
                .setExtraHeaders(sdkHeaders())
                .setHeaders(jsonHeaders())
                .setBody(body)
                .build();
    }

    private Map<String, String> sdkHeaders() {
        return new HashMap<String, String>() {{
            put("X-Repro-SDK-Token", Config.getSdkToken());
        }};
    }

    private Map<String, String> jsonHeaders() {
        return new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }};
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Each call queues another loop; running is set inside the task, so isRunning stays false
     * until the executor starts it.
     */
    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                EventChunkUploader.this.setRunning(true);

                // The sleep comes first, so the first upload happens one interval after start and
                // the loop condition is checked only after a whole pass.
                while (EventChunkUploader.this.isRunning()) {

                    try {
                        Thread.sleep(EventChunkUploader.this.uploadIntervalMs);
                    } catch (InterruptedException e) {
                        // Interrupted. stop now.
                        Logger.log("EventChunkUploader: interrupted when waiting for next upload interval", e);
                        EventChunkUploader.this.setRunning(false);
                        return;
                    }

                    if (!OptIn.isOptedIn()) {
                        // stop whenever the user opts out
                        Logger.log("EventChunkUploader: user opted out.");
                        EventChunkUploader.this.setRunning(false);
                        return;
                    }

                    // Config.getSessionId is read again for the log message, so the logged value
                    // can differ from the one compared.
                    if (!EventChunkUploader.this.sessionId.equals(Config.getSessionId())) {
                        Logger.log("EventChunkUploader: "
                                + "runs on another session. This Uploader Session ID: " +
                                EventChunkUploader.this.sessionId +
                                " Config's Session ID: + "
                                + Config.getSessionId());
                        EventChunkUploader.this.setRunning(false);
                        return;
                    }

                    // Get the latest context
                    JSONObject contextJson = PayloadFactory.createContextJson(EventChunkUploader.this.sessionId);
                    // The same context object is both written to context.json and placed in the
                    // chunk, so the file and the upload carry identical context.
                    EventChunkUploader.this.writeContext(contextJson);

                    // Get new event files
                    File[] eventFiles = io.repro.android.message.storage.FileStorage.listFiles(EventChunkUploader.this.eventDir);
                    // An empty directory ends the loop rather than waiting, so a later event needs
                    // another start call to be uploaded.
                    if (eventFiles == null || eventFiles.length == 0) {
                        Logger.log("EventChunkUploader: there are no event files, stop uploading.");
                        EventChunkUploader.this.setRunning(false);
                        return;
                    }

                    // Build payload (chunk)
                    EventChunk chunk = new EventChunk(eventFiles, contextJson, EventChunkUploader.this.timeOffset);
                    JSONObject chunkJson = chunk.buildJson();
                    UploadResult result;
                    if (chunkJson != null) {
                        result = uploadChunk(chunkJson.toString());
                    } else {
                        // When the payload is NULL, there is no opportunity to retry.
                        result = UploadResult.Failed;
                    }
                    // The chunk's move_to_background flag decides whether this result ends the
                    // session and its directory.
                    EventChunkUploader.this.handleResult(result, chunk.hasMoveToBackground, eventFiles);
                }
                Logger.log("EventChunkUploader: finished all uploads");
            }
        });
    }
}
