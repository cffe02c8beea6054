/*
 * Writes each measurement of message markup and image loading as one debug log line through
 * Logger, with nothing kept or summed between calls. The class cannot be instantiated, and each
 * report method is independent of the others.
 */
package io.repro.android;

/**
 * Measurements of markup and image loading, written to the debug log.
 */
public final class Metrics {

    /**
     * Each constant's name is written into the log text as it stands, because the enum does not
     * override toString, so renaming a constant changes what the log shows.
     */
    public enum CacheResult { Cancelled, Timeout, Failed, OK }

    public enum ImageLoadResult { FailedBeforeDownload, Cached, DownloadSuccess, DownloadFailure }

    private Metrics() {}

    public static void reportImageFetchResult(CacheResult result) {
        Logger.debug("Metrics: image fetch result " + result);
    }

    public static void reportImageDownloadTime(long millis) {
        Logger.debug("Metrics: image download time " + millis + " ms");
    }

    public static void reportImageLoadTime(long millis) {
        Logger.debug("Metrics: image load time " + millis + " ms");
    }

    public static void reportImageFallbackUsed() {
        Logger.debug("Metrics: image fallback used");
    }

    public static void reportDiskCacheEntryCount(int count) {
        Logger.debug("Metrics: disk cache entries " + count);
    }

    public static void reportImageLoadResult(ImageLoadResult result) {
        Logger.debug("Metrics: image load result " + result);
    }

    /**
     * A null ID is written into the line as the text "null".
     */
    public static void reportMarkupTimeout(String messageId) {
        Logger.debug("Metrics: markup timeout (ID: " + messageId + ")");
    }

    public static void reportMarkupFailure() {
        Logger.debug("Metrics: markup failure");
    }
}
