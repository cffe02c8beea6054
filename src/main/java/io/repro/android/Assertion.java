package io.repro.android;

/**
 * A state that should not happen; it is reported and the caller goes on.
 */
public final class Assertion {
    private Assertion() {}

    public static void fail(String message) {
        // Only reports and never throws, so the caller continues past the failed check.
        ErrorReporter.report("Assertion failed: " + message);
    }
}
