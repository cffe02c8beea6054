package io.repro.android;

/**
 * Notes a message whose markup did not arrive in time.
 */
public final class FetchTimeoutRecorder {
    private FetchTimeoutRecorder() {}

    public static void record(String messageId) {
        // Logged at warn level with the message id. Nothing else is kept.
        Logger.w("FetchTimeoutRecorder: markup fetch timed out (ID: " + messageId + ")");
    }
}
