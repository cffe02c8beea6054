/*
 * Fetches a message's markup over HTTP as a retryable executor job and returns a
 * MarkupStore.Markup, or null on failure. fetchMarkup first checks the store's memory cache. On a
 * miss it sleeps a delay chosen by the attempt number, downloads with an attempt-based timeout and
 * parses the JSON body through MarkupSource.MarkupResponse. It then has the store drop other tasks
 * for the message and caches the result. The lock guards the ResponsiveRequest client so that
 * cancel() on another thread can reach it, and a client found cancelled is replaced by a fresh one
 * before returning.
 */
package io.repro.android.message.fetch;

import android.annotation.TargetApi;
import android.os.Build;

import io.repro.android.Logger;
import io.repro.android.Metrics;
import io.repro.android.message.model.Message;
import io.repro.android.http.HttpRequest;
import io.repro.android.http.ResponsiveRequest;
import io.repro.android.http.response.HttpResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkupFetchTask implements TaskExecutor.Job {

    /**
     * Guards reads and swaps of client between the fetching thread and cancel().
     */
    private final Object lock = new Object();
    private final Message message;
    private String url;
    private ResponsiveRequest client;
    /**
     * Retry count starting at 1; it selects both the pre-download delay and the request timeout.
     */
    private final int attempt;
    private TaskExecutor.Priority priority;

    MarkupFetchTask(Message message, TaskExecutor.Priority priority, int attempt, String url) {
        this.message = message;
        this.client = new ResponsiveRequest();
        this.priority = priority;
        this.attempt = attempt;
        this.url = url;
    }

    /**
     * Attempts 1 to 4 wait 0, 3000, 10000 and 30000 ms. Any other value, including 0 or 5, waits
     * 0.
     */
    private int getDelayForAttempt(int attempt) {
        switch (attempt) {
            case 1:
                return 0;
            case 2:
                return 3000;
            case 3:
                return 10000;
            case 4:
                return 30000;
        }
        return 0;
    }

    private void sleepForAttempt(int attempt) throws InterruptedException {
        Thread.sleep(getDelayForAttempt(attempt));
    }

    /**
     * The timeout grows with the attempt: 1000 ms for attempts 1 and 2, 2000 for 3, 3000 for 4,
     * and 500 for any other number.
     */
    private int getTimeoutForAttempt(int attempt) {
        switch (attempt) {
            case 1:
            case 2:
                return 1000;
            case 3:
                return 2000;
            case 4:
                return 3000;
        }
        return 500;
    }

    /**
     * Uses the field client, so cancel() also aborts a request that has already started.
     */
    private String download() {
        // Returns null on a missing response, a status outside 200 to 299, a null body or an empty
        // decoded string. A timeout, I/O error or state error is logged, and a timeout is also
        // reported to metrics; in those cases null is returned because markupString is still
        // unset.
        String markupString = null;
        try {
            HttpResponse response = this.client.execute(buildRequest(), getTimeoutForAttempt(this.attempt));
            if (response == null) {
                Logger.debug("MarkupStore: Failed to do pre-caching because its response is empty. (ID: " + this.message.getId() + ")");
                return null;
            }

            int status = response.getStatusCode();
            // For example, 204 passes this check, while 304 and 404 do not.
            if (status < 200 || 300 <= status) {
                Logger.debug("MarkupStore: Failed to do pre-caching because it returns error status. (ID: " + this.message.getId() + ", status: " + status + ")");
                return null;
            }

            byte[] content = response.getBody();
            if (content == null) {
                Logger.debug("MarkupStore: Failed to do pre-caching because its response's byte is zero. (ID: " + this.message.getId() + ")");
                return null;
            }

            // Decoded with the platform default charset.
            markupString = new String(content);
            if (markupString.isEmpty()) {
                Logger.debug("MarkupStore: Failed to do pre-caching because its response is empty. (ID: " + this.message.getId() + ")");
                return null;
            }
        } catch (ResponsiveRequest.ResponseTimeoutException e) {
            Logger.warn("MarkupStore: Timeout expired. The connection has been terminated. (ID: " + this.message.getId() + ")");
            Metrics.reportMarkupTimeout(this.message.getId());
        } catch (IOException | IllegalStateException e) {
            Logger.error("MarkupStore: An error occurred while fetching a message. (ID: " + this.message.getId() + ")", e);
        }

        return markupString;
    }

    private HttpRequest buildRequest() {
        return new HttpRequest.HttpRequestBuilder(HttpRequest.HttpMethod.GET, this.url).build();
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Tasks match only when all five fields agree. Update times are compared with compareTo rather
     * than by reference, so two distinct time objects can still match.
     */
    @Override
    public boolean matches(TaskExecutor.Job another) {
        if (another instanceof MarkupFetchTask) {
            MarkupFetchTask anotherTask = (MarkupFetchTask) another;
            return this.message.getId().equals(anotherTask.message.getId())
                    && this.message.getType() == anotherTask.message.getType()
                    && this.message.getUpdatedAt().compareTo(anotherTask.message.getUpdatedAt()) == 0
                    && this.priority == anotherTask.priority
                    && this.attempt == anotherTask.attempt;
        } else {
            return false;
        }
    }

    /**
     * Works with the isCancelled check in fetchMarkup: a cancel that arrives before the download
     * is caught there, and download itself uses the same client field.
     */
    @Override
    public void cancel() {
        synchronized (lock) {
            if (this.client != null) {
                this.client.cancel();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public Object execute() {
        return fetchMarkup();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public MarkupStore.Markup fetchMarkup() {
        // 1. Return if in-memory cache exists
        MarkupStore.Markup markup = MarkupStore.getInstance().getFromMemory(this.message);
        // A memory hit returns at once and skips both the delay and the network.
        if (markup != null) {
            return markup;
        }

        // 2. Determine delay and sleep for that time in advance
        try {
            Logger.debug("MarkupStore: Wait " + getDelayForAttempt(this.attempt) + " milliseconds from now. (ID: " + this.message.getId() + ")");
            // For attempt 3 this blocks the worker for 10000 ms. An interrupt from the executor
            // during the wait lands in the catch below.
            sleepForAttempt(this.attempt);
            Logger.debug("MarkupStore: Wait completed. (ID: " + this.message.getId() + ")");
        } catch (InterruptedException e) {
            Logger.debug("MarkupStore: Before-download waiting has been canceled. (ID: " + this.message.getId() + ")");
            this.client.cancel();
            return null;
        }

        // 3. Execute HTTP request
        synchronized (lock) {
            // A cancel that arrived during the sleep is seen here. The client is replaced so that
            // a later run of this task object does not start out cancelled.
            if (this.client.isCancelled()) {
                Logger.debug("MarkupStore: MarkupFetchTask#execute: Cancelled before calling API. (ID: " + this.message.getId() + ")");
                this.client = new ResponsiveRequest();
                return null;
            }
        }
        String markupString = download();
        if (markupString == null) {
            return null;
        }

        // 4. Parse the response
        JSONObject json;
        try {
            json = new JSONObject(markupString);
        } catch (JSONException e) {
            Logger.error("MarkupStore: couldn't parse response as json. " + markupString, e);
            return null;
        }

        MarkupSource.MarkupResponse markupResponse = MarkupSource.MarkupResponse.parse(json);
        // Fails with a warning and a failure metric when success is false or the HTML is empty;
        // each case logs its own text.
        if (!markupResponse.success || markupResponse.result.html.isEmpty()) {
            String logMessage;
            if (markupResponse.success) {
                logMessage = "MarkupStore: Received markup data is blank. (ID: ";
            } else {
                logMessage = "MarkupStore: Response parameter 'success' is false. (ID: ";
            }
            Logger.warn(logMessage + this.message.getId() + ")");
            Metrics.reportMarkupFailure();
            return null;
        }

        // The store is fetched once here and used both to prune other tasks and to cache. The
        // update time is formatted as yyyy-MM-dd'T'HH:mm:ss.SSS followed by a literal Z, with
        // Locale.US so the digits stay ASCII.
        MarkupStore markupStore = MarkupStore.getInstance();
        // Before caching, the store drops the other tasks for this message.
        markupStore.removeTasksFor(message, this);

        // 5. Put cache and return resulting object
        markup = new MarkupStore.Markup(
                this.message.getId(), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(this.message.getUpdatedAt()),
                markupResponse, markupResponse.result.html.renderedHtml);

        // The markup is cached only when the message is not flagged by the special-item check and
        // isValid holds. Otherwise it is still returned to the caller.
        if (!SilverEgg.isSilverEggItem(message) && markup.isValid()) {
            markupStore.putCache(this.message.getId(), markup);
            Logger.debug("MarkupStore: Succeeded to do caching (ID: " + this.message.getId() + ")");
        }
        return markup;
    }

    @Override
    public int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public String toString() {
        return this.message.getId();
    }
}
