/*
 * Loads panel images for message items through an in-memory LRU of decoded bitmaps and a disk
 * store of raw bytes, downloading on a miss. loadImage and prefetchImage both go through
 * fetchImage. It checks the URL and status and tries both caches; otherwise it enqueues a
 * FetchTask on a TaskExecutor and waits for the FetchedImage. A HIGHEST load waits at most the
 * configured timeout, decodes the full bitmap and fills both caches, while a LOWEST prefetch waits
 * without limit, checks only the image bounds and saves to disk. The item's ImageStatus is read
 * and changed under the loader's monitor, and pruneDiskCache deletes disk entries that the given
 * messages no longer reference.
 */
package io.repro.android.message.fetch;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.util.LruCache;
import android.util.Pair;

import io.repro.android.Assertion;
import io.repro.android.Logger;
import io.repro.android.Metrics;
import io.repro.android.message.model.Message;
import io.repro.android.message.model.MessageItem;
import io.repro.android.http.HttpRequest;
import io.repro.android.http.ResponsiveRequest;
import io.repro.android.http.response.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
     * Provides features to access panel image in memory or disk and download them from the internet.<br>
     * All images are fetched in background thread.
     *
     */
 @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class PanelImageLoader {

    /**
     * Single loader, created on the first getInstance call that passes a non-null context.
     */
    private static PanelImageLoader instance;
    private final BitmapCache memoryCache;
    private final DiskBitmapStore diskCache;
    /**
     * Shared by all callers and read or written only through the synchronized static accessors. It
     * also serves as the per-URL request timeout inside FetchTask.
     */
    private static long timeoutMillis = 3000L;
    private final TaskExecutor<FetchedImage> fetchQueue = new TaskExecutor<>();

    // Downloads the image from the first URL of the list that answers with usable data.
    private class FetchTask implements TaskExecutor.Job {

        /**
         * Copied in order. matches and hashCode compare these lists, so the same URLs in a
         * different order count as a different task.
         */
        private final List<String> urls = new ArrayList<>();
        /**
         * Guards client so that cancel() on another thread and the loop's replacement of a failed
         * client do not interleave.
         */
        private final Object lock = new Object();
        private ResponsiveRequest client;

        FetchTask(String[] urls) {
            this.urls.addAll(Arrays.asList(urls));
            this.client = new ResponsiveRequest();
        }

        private HttpRequest buildRequest(String url) {
            return new HttpRequest.HttpRequestBuilder(HttpRequest.HttpMethod.GET, url).build();
        }

        /**
         * Tries the URLs in order, each with getTimeoutMillis(). A timeout, I/O error, missing
         * response, non-2xx status or null body moves on to the next URL with a fresh client,
         * while a cancellation ends the whole loop with null. Example: if the first URL returns
         * 404 and the second returns bytes, Failed and then OK are reported, plus the fallback
         * metric.
         */
        public FetchedImage execute() {
            synchronized(this.lock) {
                if (this.client.isCancelled()) {
                    Logger.debug("ImageFetchTask#execute: cancelled before loop");
                    this.client = new ResponsiveRequest();
                    return null;
                }
            }
            // Counts from 1; any value above 1 on success means a fallback URL produced the image.
            int nthUrl = 0;
            for (String url : this.urls) {
                nthUrl++;
                boolean responseTimeout = false;
                long startMillis = SystemClock.uptimeMillis();
                byte[] bytes = null;
                HttpResponse response = null;
                try {
                    Logger.debug("ImageFetchTask#execute: mRequest = " + this.client);
                    // The request runs outside the lock, so cancel() is not blocked while the
                    // request is in progress.
                    response = this.client.execute(buildRequest(url), getTimeoutMillis());
                } catch (ResponsiveRequest.ResponseTimeoutException e) {
                    Logger.debug("ImageFetchTask#execute: exception, url = " + url, e);
                    responseTimeout = true;
                } catch (IOException | IllegalStateException e) {
                    Logger.debug("ImageFetchTask#execute: exception, url = " + url, e);
                }
                // Cancellation is checked first, so a request aborted by cancel() is reported as
                // Cancelled rather than as a timeout or a failure.
                synchronized(this.lock) {
                    if (this.client.isCancelled()) {
                        Logger.debug("ImageFetchTask#execute: cancelled, url = " + url);
                        this.client = new ResponsiveRequest();
                        Metrics.reportImageFetchResult(Metrics.CacheResult.Cancelled);
                        return null;
                    }
                    if (response == null) {
                        Logger.debug("ImageFetchTask#execute: cannot get response, url = " + url);
                        this.client = new ResponsiveRequest();
                        Metrics.reportImageFetchResult(responseTimeout
                                ? Metrics.CacheResult.Timeout
                                : Metrics.CacheResult.Failed);
                        continue;
                    }
                    int status = response.getStatusCode();
                    if (status < 200 || 300 <= status) {
                        this.client = new ResponsiveRequest();
                        Logger.debug("ImageFetchTask#execute: get error status, url = " + url + ", status = " + status);
                        Metrics.reportImageFetchResult(Metrics.CacheResult.Failed);
                        continue;
                    }
                    bytes = response.getBody();
                    if (bytes == null) {
                        Logger.debug("ImageFetchTask#execute: zero bytes, url = " + url);
                        this.client = new ResponsiveRequest();
                        Metrics.reportImageFetchResult(Metrics.CacheResult.Failed);
                        continue;
                    }
                }
                Logger.debug("ImageFetchTask#execute: success, url = " + url + " bytes = " + bytes.length);
                // The download time covers only the successful URL, measured from just before its
                // own request.
                Metrics.reportImageDownloadTime(SystemClock.uptimeMillis() - startMillis);
                if (nthUrl > 1) {
                    Metrics.reportImageFallbackUsed();
                }
                Metrics.reportImageFetchResult(Metrics.CacheResult.OK);
                return new FetchedImage(url, response.getBody());
            }
            // Reached when every URL failed or the list was empty.
            return null;
        }

        @Override
        public boolean matches(TaskExecutor.Job that) {
            if (that instanceof FetchTask) {
                FetchTask thatTask = (FetchTask) that;
                return this.urls.equals(thatTask.urls);
            } else {
                return false;
            }
        }

        @Override
        public void cancel() {
            synchronized (lock) {
                if (this.client != null) {
                    this.client.cancel();
                }
            }
        }

        @Override
        public int hashCode() {
            return urls.hashCode();
        }

        @Override
        public String toString() {
            return urls.toString();
        }
    }

    /**
     * Result of fetchImage, which toResult maps one-to-one onto Metrics.ImageLoadResult.
     */
    enum FetchOutcome {
        FailedBeforeDownload,
        Cached,
        DownloadSuccess,
        DownloadFailure,
    }

    private PanelImageLoader(Context context, String storeName) {
        diskCache = DiskBitmapStore.open(context, storeName);
        // The LRU budget is 36,000,000 bytes because BitmapCache sizes each entry by its bitmap
        // byte count. For example, a 1000x1000 ARGB_8888 bitmap takes 4,000,000 bytes, so nine
        // such bitmaps fit.
        memoryCache = new BitmapCache(context, 36 * 1000 * 1000);
    }

    static synchronized long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Reads only the image header, so no pixels are allocated; returns null when the data is not a
     * bitmap or reports a width or height that is not positive (-1 for a failed decode).
     */
    private static Point decodeBounds(byte[] bytes) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        String errorMessage = "Downloaded data could not be interpreted as a bitmap";

        try {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        } catch (OutOfMemoryError e) {
            errorMessage += " due to out of memory error";
            Logger.warn(errorMessage);
            return null;
        }

        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            Logger.warn(errorMessage);
            return null;
        }
        return new Point(opts.outWidth, opts.outHeight);
    }

    /**
     * The switch has a case for each FetchOutcome. The trailing assertion and null return are
     * reached only for a constant that has no case.
     */
    private static Metrics.ImageLoadResult toResult(FetchOutcome fetchOutcome) {
        switch (fetchOutcome) {
            case FailedBeforeDownload:
                return Metrics.ImageLoadResult.FailedBeforeDownload;
            case Cached:
                return Metrics.ImageLoadResult.Cached;
            case DownloadSuccess:
                return Metrics.ImageLoadResult.DownloadSuccess;
            case DownloadFailure:
                return Metrics.ImageLoadResult.DownloadFailure;
        }
        Assertion.fail("should not reach here");
        return null;

    }

    /**
     * Returns FailedBeforeDownload for an empty URL or an item already marked LOADED_FAILED. It
     * returns Cached when any of the item's URLs is in memory or on disk, and otherwise the
     * download result. The monitor is held only around the early checks and the final bookkeeping,
     * not while waiting on the future, so other loads can proceed meanwhile.
     */
    private FetchOutcome fetchImage(MessageItem item, TaskExecutor.Priority priority) {
        synchronized(this) {
            if (item.getImageUrl() == null || item.getImageUrl().length() == 0) {
                Logger.debug("fetchPanelImage: no valid image url");
                return FetchOutcome.FailedBeforeDownload;
            }
            if (item.getImageStatus() == MessageItem.ImageStatus.LOADED_FAILED) {
                Logger.debug("fetchPanelImage: panel image status is already LOADED_FAILED");
                return FetchOutcome.FailedBeforeDownload;
            }

            Pair<String, Bitmap> cached = this.getCachedBitmap(item);
            if (cached != null) {
                if (priority == TaskExecutor.Priority.HIGHEST) {
                    memoryCache.put(cached.first, cached.second);
                }
                item.setImageStatus(MessageItem.ImageStatus.LOADED_OK);
                return FetchOutcome.Cached;
            }

            // LOADED_OK at this point means the status claims an image that neither cache holds,
            // so the status is reset before downloading again.
            if (item.getImageStatus() == MessageItem.ImageStatus.LOADED_OK) {
                Assertion.fail("fetchPanelImage: panel image status is OK but panel images do not exist. reset status to NOT_LOADED");
                item.setImageStatus(MessageItem.ImageStatus.NOT_LOADED);
            }
        }

        FetchTask fetchTask = new FetchTask(item.getImageUrls());
        Future<FetchedImage> future = fetchQueue.enqueue(fetchTask, priority);
        FetchedImage fetchedImage = null;

        String logMessage = "fetchPanelImage: exception: ";
        try {
            // A visible load waits at most getTimeoutMillis() (3000 ms by default) and then goes
            // on with null; nothing here cancels the task. A prefetch blocks until the task ends.
            // Any other exception, such as an interruption, also leaves fetchedImage null.
            fetchedImage = priority == TaskExecutor.Priority.HIGHEST
                    ? future.get(getTimeoutMillis(), TimeUnit.MILLISECONDS)
                    : future.get();
        } catch (TimeoutException e) {
            logMessage = "fetchPanelImage: timeout: ";
            Logger.debug(logMessage, e);
        } catch (Exception e) {
            Logger.debug(logMessage, e);
        }

        synchronized (this) {
            // The status is re-read because another fetch for the same item may have finished
            // while this one waited, and that result takes precedence over this download.
            MessageItem.ImageStatus itemStatus = item.getImageStatus();
            if (itemStatus == MessageItem.ImageStatus.LOADED_OK) {
                return FetchOutcome.DownloadSuccess;
            }
            if (itemStatus == MessageItem.ImageStatus.LOADED_FAILED) {
                return FetchOutcome.DownloadFailure;
            }
            if (fetchedImage == null) {
                Logger.debug("fetchPanelImage: failed " + fetchTask);
                // Only a visible load marks the item LOADED_FAILED, which makes later fetches stop
                // at the early check. A failed prefetch leaves the status unchanged, so a later
                // load can still try.
                if (priority == TaskExecutor.Priority.HIGHEST) {
                    item.setImageStatus(MessageItem.ImageStatus.LOADED_FAILED);
                }
                return FetchOutcome.DownloadFailure;
            }

            // A visible load needs the pixels now, so it decodes fully and fills both caches. The
            // bytes are stored under the URL that succeeded, which may be a fallback URL.
            if (priority == TaskExecutor.Priority.HIGHEST) {
                Bitmap bitmap = decodeBitmap(fetchedImage.data);
                if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                    Logger.debug("fetchPanelImage: failed " + fetchTask);
                    item.setImageStatus(MessageItem.ImageStatus.LOADED_FAILED);
                    return FetchOutcome.DownloadFailure;
                }
                Logger.debug("fetchPanelImage: saveBitmap " + fetchTask);
                diskCache.save(fetchedImage.url, fetchedImage.data);
                memoryCache.put(fetchedImage.url, bitmap);
                item.setImageStatus(MessageItem.ImageStatus.LOADED_OK);
                return FetchOutcome.DownloadSuccess;
            } else {
                // A prefetch checks only the header so that no bitmap is allocated, then stores
                // the raw bytes on disk for getCachedBitmap to decode later.
                Point imageSize = decodeBounds(fetchedImage.data);
                if (imageSize == null || imageSize.x == 0 || imageSize.y == 0) {
                    Logger.debug("fetchPanelImage: failed " + fetchTask);
                    return FetchOutcome.DownloadFailure;
                }
                Logger.debug("fetchPanelImage: saveBitmap " + fetchTask);
                diskCache.save(fetchedImage.url, fetchedImage.data);
                item.setImageStatus(MessageItem.ImageStatus.LOADED_OK);
                return FetchOutcome.DownloadSuccess;
            }
        }
    }

    /**
     * Retrieves {@link PanelImageLoader} instance for specified {@link Context}.
     *  @param context Caller's {@link Context}
     *
     * @return The instance of this class
     */
    public synchronized static PanelImageLoader getInstance(Context context) {
        // The first non-null context creates the instance; later calls with another context return
        // that same instance.
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new PanelImageLoader(context, "Repro.Images.DecideChecker");
        }
        return instance;
    }

    /**
     * Sets timeout in milliseconds of requesting an image from the internet.
     *  If smaller than or equal to 0, the value is changed to 3000 (default).
     *  Also, if greater than or equal to 60000 (1 minute), the value is changed to 3000.
     *
     * @param millisec timeout in millisecond. Default value is 3000. Also, smaller than or equal to 0 or greater than or equal to 60000 is changed to 3000.
     */
    public synchronized static void setTimeoutMillis(long millisec) {
        // For example, 0 and 60000 both become 3000, while 59999 is kept.
        if (millisec <= 0 || 60000L <= millisec) {
            timeoutMillis = 3000L;
        } else {
            timeoutMillis = millisec;
        }
    }

    /**
     * Fully decodes the bytes. A null result and an OutOfMemoryError both end in one warning and a
     * null return; for the error, the reason is appended to the warning.
     */
    private static Bitmap decodeBitmap(byte[] bytes) {
        String errorMessage = "Downloaded data could not be interpreted as a bitmap";
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
            if (bitmap != null) {
                return bitmap;
            }
        } catch (OutOfMemoryError e) {
            errorMessage += " due to out of memory error";
            // fallthrough
        }
        Logger.warn(errorMessage);
        return null;
    }

    /**
     * Walks the item's URLs in order and, for each one, tries memory before disk; a disk hit is
     * copied into memory. The first hit wins, so an earlier URL found on disk beats a later URL
     * held in memory.
     */
    public Pair<String, Bitmap> getCachedBitmap(MessageItem item) {
        if (!item.hasImages()) {
            return null;
        }
        for (String url : item.getImageUrls()) {
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {
                return new Pair(url, bitmap);
            }
            bitmap = diskCache.getBitmap(url);
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
                return new Pair(url, bitmap);
            }
        }
        Logger.debug("Bitmap on disk can't be opened or was corrupt");
        return null;
    }

    /**
     * Starts from every disk entry, removes from that set the entries still referenced by any
     * image URL of any item in messages, and deletes the rest. An empty list therefore deletes
     * every entry. Holding the diskCache monitor keeps out other code that synchronizes on it
     * during the sweep.
     */
    public void pruneDiskCache(List<Message> messages) {
        synchronized (diskCache) {
            Set<DiskBitmapStore.DiskBitmapEntry> entries = diskCache.getEntries();
            for (Message message : messages) {
                for (MessageItem item : message.getItems()) {
                    for (String url : item.getImageUrls()) {
                        DiskBitmapStore.DiskBitmapEntry entry = diskCache.getEntry(url);
                        if (entry != null) {
                            entries.remove(entry);
                        }
                    }
                }
            }
            for (DiskBitmapStore.DiskBitmapEntry entry : entries) {
                diskCache.remove(entry);
            }
        }
        Metrics.reportDiskCacheEntryCount(diskCache.getEntries().size());
    }

    /**
     * Uses the same URL order as getCachedBitmap but reads only sizes: the dimensions of a bitmap
     * in memory, or the size the disk store reports, where a zero width or height means there is
     * no usable image.
     */
    public Pair<String, Point> getCachedSize(MessageItem item) {
        if (!item.hasImages()) {
            return null;
        }
        for (String url : item.getImageUrls()) {
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {
                return new Pair<>(url, new Point(bitmap.getWidth(), bitmap.getHeight()));
            }
            Point size = diskCache.getBitmapSize(url);
            if (size.x != 0 && size.y != 0) {
                return new Pair<>(url, size);
            }
        }
        Logger.debug("Bitmap on disk can't be opened or was corrupt");
        return null;
    }

    /**
     * Visible load at HIGHEST. The reported time covers the cache checks, the wait and the decode,
     * and the outcome is reported along with it.
     */
    public void loadImage(MessageItem item) {
        long startMillis = SystemClock.uptimeMillis();
        FetchOutcome outcome = fetchImage(item, TaskExecutor.Priority.HIGHEST);
        Metrics.reportImageLoadTime(SystemClock.uptimeMillis() - startMillis);
        Metrics.reportImageLoadResult(toResult(outcome));
    }

    /**
     * Runs at LOWEST, reports no load metrics and discards the outcome.
     */
    public void prefetchImage(MessageItem item) {
        fetchImage(item, TaskExecutor.Priority.LOWEST);
    }

    /**
     * LRU whose capacity is counted in bytes. The constructor only logs the heap limit, converting
     * getMemoryClass from megabytes to bytes.
     */
    private static class BitmapCache extends LruCache<String, Bitmap> {
        BitmapCache(Context context, int size) {
            super(size);

            Object o = context.getSystemService(Context.ACTIVITY_SERVICE);
            if (o != null) {
                ActivityManager am = (ActivityManager) o;
                Logger.debug("BitmapCache: max cache size = " + size + ", max heap size = " + am.getMemoryClass() * 1024 * 1024);
            }
        }

        protected int sizeOfBitmap(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeOfBitmap(key, value);
        }
    }

    /**
     * Pairs the bytes with the URL that produced them, so caching uses the URL that succeeded
     * rather than the item's first URL.
     */
    private class FetchedImage {
        String url;
        byte[] data;
        FetchedImage(String url, byte[] data) {
            this.url = url;
            this.data = data;
        }
    }
}
