/*
 * Keeps fetched markup in an in-memory LRU cache and downloads it through a background executor
 * when the cache has no up-to-date entry. fetch checks the cache, builds the URL through
 * MarkupSource, enqueues a high-priority task and waits at most 500 ms. prefetch queues
 * low-priority tasks without waiting. An entry is current when its updated_at is not earlier than
 * the message's. evictStale drops entries that are stale or that belong to messages missing from
 * the given list.
 */
package io.repro.android.message.fetch;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.repro.android.ErrorReporter;
import io.repro.android.FetchTimeoutRecorder;
import io.repro.android.Logger;
import io.repro.android.message.model.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MarkupStore {

    public static class Markup {
        private final String messageId;
        private final String updatedAt;
        private final String html;
        private final MarkupSource.MarkupResponse response;

        public Markup(String messageId, String updatedAt, MarkupSource.MarkupResponse response, String html) {
            this.messageId = messageId;
            this.updatedAt = updatedAt;
            this.html = html;
            this.response = response;
        }

        public MarkupSource.MarkupResponse getResponse() {
            return response;
        }

        /**
         * Equal timestamps count as current. An unparseable updatedAt or a null message timestamp
         * raises a NullPointerException, which is caught and treated as not up to date, so the
         * caller refetches.
         */
        public boolean isUpToDate(Message message) {
            try {
                return !getUpdatedAt().before(message.getUpdatedAt());
            } catch (NullPointerException e) {
                return false;
            }
        }

        public Date getUpdatedAt() {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // across threads. The trailing Z is matched as a literal character.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            try {
                return format.parse(this.updatedAt);
            } catch (ParseException e) {
                return null;
            }
        }

        /**
         * fetch caches a markup only when it passes this check: a non-empty ID, non-empty HTML and
         * a non-null updatedAt.
         */
        public boolean isValid() {
            return messageId != null && !messageId.isEmpty() && updatedAt != null && html != null && !html.isEmpty();
        }

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.US, "Message ID: %s, updated_at: %s", messageId, updatedAt);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    static class MarkupCache extends LruCache<String, Markup> {
        MarkupCache(int maxSize) {
            super(maxSize);
        }

        Markup evict(String key) {
            Markup removed = remove(key);
            if (removed != null) {
                Logger.d("MarkupStore: Removed cached message from memory cache. (ID: " + key + ")");
            }
            return removed;
        }
    }

    private static MarkupStore instance;

    private final MarkupFetchExecutor<Markup> loader = new MarkupFetchExecutor<>();
    private MarkupCache cache;

    public static synchronized MarkupStore getInstance() {
        if (instance == null) {
            instance = new MarkupStore();
        }
        return instance;
    }

    private MarkupStore() {
        cache = new MarkupCache(10);
    }

    @Nullable
    private Markup findValid(Message message) {
        Markup cached;
        synchronized (this) {
            cached = getFromMemory(message);
            if (cached == null) {
                Logger.d("MarkupStore: The message cache data could not be found. Try to download the message. (ID: " + message.getId() + ")");
                return null;
            }
            if (cached.isUpToDate(message)) {
                return cached;
            }
            Logger.d("MarkupStore: A cached message was found, but it was not up to date. Try to download the message. (ID: " + message.getId() + ")");
            return null;
        }
    }

    @Nullable
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public Markup fetch(Message message, String userId, String prodId, boolean enableCaching) {
        Markup markup = findValid(message);
        if (markup != null) {
            return markup;
        }
        MarkupSource source = MarkupSource.create(message);
        MarkupSource.MarkupParams params = MarkupSource.MarkupParams.create()
                .setUserId(userId)
                .setProdId(prodId);
        String url = source.fetchMarkup(message, params);
        // HIGHEST priority puts the task at the queue head and cancels any different running task,
        // which the executor requeues behind it.
        MarkupFetchTask task = new MarkupFetchTask(message, TaskExecutor.Priority.HIGHEST, 0, url);
        Future<Markup> future = loader.enqueue(task, TaskExecutor.Priority.HIGHEST);
        try {
            // Blocks the caller for up to 500 ms. On timeout the task stays in the executor and
            // may finish later, but that result is neither returned nor cached.
            markup = future.get(500L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            Logger.d("MarkupStore: timeout: (ID: " + message.getId() + ")", e);
            FetchTimeoutRecorder.record(message.getId());
            return null;
        } catch (Exception e) {
            Logger.d("MarkupStore: exception: (ID: " + message.getId() + ")", e);
            return null;
        }
        // With caching on, only a non-null valid markup is returned; anything else gives null.
        // With caching off, the markup is returned as is, even if it is null or invalid.
        if (markup != null && markup.isValid() && enableCaching) {
            cache.put(message.getId(), markup);
            Logger.d("MarkupStore: Succeeded to do caching (ID: " + message.getId() + ")");
        } else if (enableCaching) {
            Logger.d("MarkupStore: Failed to do caching (ID: " + message.getId() + ")");
            return null;
        }

        return markup;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public Markup putCache(String messageId, Markup markup) {
        return cache.put(messageId, markup);
    }

    public void prefetch(Message message) {
        // Only HTML messages that are not SilverEgg items are prefetched, and these get null
        // params.
        if (message.getType() != Message.Type.HTML || SilverEgg.isSilverEggItem(message)) {
            return;
        }
        Markup markup = findValid(message);
        if (markup != null) {
            return;
        }
        MarkupSource source = MarkupSource.create(message);
        String url = source.fetchMarkup(message, null);

        // Queues four LOWEST-priority tasks numbered 1 to 4 for the same URL. If the executor
        // finds a task equal to one already queued, it merges them instead of queueing it twice.
        for (int i = 1; i <= 4; i++) {
            MarkupFetchTask task = new MarkupFetchTask(message, TaskExecutor.Priority.LOWEST, i, url);
            loader.enqueue(task, TaskExecutor.Priority.LOWEST);
        }
    }

    /**
     * Removes the tasks for the message that do not match the given task.
     */
    public void removeTasksFor(Message message, MarkupFetchTask task) {
        loader.removeTasksFor(message, task);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void evictStale(List<Message> messages) {
        // snapshot is a copy, so removing keys from it leaves the cache untouched. After the loop,
        // it holds the keys to evict.
        Map<String, Markup> snapshot = cache.snapshot();
        for (Message item : messages) {
            if (snapshot.containsKey(item.getId())) {
                Markup cached = snapshot.get(item.getId());
                try {
                    // Up-to-date entries are spared by dropping them from the snapshot. If the
                    // dates cannot be compared, the error is reported and the entry stays in the
                    // snapshot, so it gets evicted.
                    if (!cached.getUpdatedAt().before(item.getUpdatedAt())) {
                        snapshot.remove(item.getId());
                    }
                } catch (NullPointerException e) {
                    ErrorReporter.report("MarkupStore: Failed to compare dates. (ID: " + item.getId() + ")");
                }
            }
        }

        // Example: with cache {A, B, C} and a list holding a current A and a stale B, both B and C
        // are evicted.
        for (String messageId : snapshot.keySet()) {
            cache.evict(messageId);
        }
    }

    @Nullable
    public Markup loadMarkup(Message message) {
        return fetch(message, null, null, true);
    }

    public void clearQueue() {
        loader.clearQueue();
    }

    @Nullable
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public Markup getFromMemory(Message message) {
        Markup markup = null;
        // Non-HTML messages never use the cache and always get null.
        if (message.getType() != Message.Type.HTML) {
            return markup;
        }

        Logger.d("MarkupStore: Try to find cached message from the memory cache. (ID: " + message.getId() + ")");
        markup = cache.get(message.getId());
        if (markup == null) {
            Logger.d("MarkupStore: Cached data does not exist in the memory cache. (ID: " + message.getId() + ")");
        } else {
            Logger.d("MarkupStore: Cached data finding was successful. (ID: " + message.getId() + ")");
        }
        return markup;
    }

}
