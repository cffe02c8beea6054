package io.repro.android;

/**
 * Reports faults that the module recovers from; they are written to the error log.
 */
public final class ErrorReporter {
    private ErrorReporter() {}

    public static void report(String message) {
        // Both overloads only write to the error log under Logger's tag.
        Logger.e("ErrorReporter: " + message);
    }

    public static void report(String message, Throwable t) {
        Logger.error("ErrorReporter: " + message, t);
    }
}
