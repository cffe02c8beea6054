package io.repro.android;

/**
 * Whether the user lets events be sent. Users are opted in until they opt out.
 */
public final class OptIn {
    /**
     * Volatile, so a change on one thread is seen by other threads reading it.
     */
    private static volatile boolean optedIn = true;

    private OptIn() {}

    public static boolean isOptedIn() {
        return optedIn;
    }

    public static void setOptedIn(boolean value) {
        optedIn = value;
    }
}
