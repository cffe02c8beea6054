/*
 * Runs an HttpRequest on a new worker thread while the calling thread waits on a latch for at most
 * a timeout, so a stalled connection cannot hold the caller beyond that limit. The worker stores
 * either the response or the exception it caught in fields, then counts the latch down; the caller
 * reads those fields after the wait. cancel interrupts both threads while a request is in flight
 * and makes execute return null.
 */
package io.repro.android.http;

import io.repro.android.Logger;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ResponsiveRequest {

    private Thread callerThread;
    private Thread workerThread;
    /**
     * Guards cancelled, inFlight and both thread references; isCancelled can be called while
     * holding it because Java monitors are reentrant.
     */
    private final Object lock = new Object();
    private boolean cancelled = false;
    private boolean inFlight = false;

    private IOException ioError = null;
    private IllegalStateException stateError = null;
    private Exception anyError = null;
    private io.repro.android.http.response.HttpResponse response = null;

    public ResponsiveRequest() {}

    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            interruptThreads();
        }
    }

    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    private void interruptThreads() {
        synchronized (lock) {
            // inFlight is true only from the worker's start until the wait ends, so a cancel
            // outside that window just sets the flag.
            if (inFlight) {
                try {
                    if (callerThread != null) {
                        callerThread.interrupt();
                    }
                    if (workerThread != null) {
                        workerThread.interrupt();
                    }
                } catch  (SecurityException se) {
                    Logger.log("security exception caught during interrupt", se);
                }
            }
        }
    }

    public io.repro.android.http.response.HttpResponse execute(final HttpRequest request, long timeoutMSec) throws IOException {
        final CountDownLatch latch = new CountDownLatch(1);

        synchronized (lock) {
            // An already cancelled instance returns null without starting a worker.
            if (isCancelled()) { return null; }
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        response = request.execute();
                    } catch (final IOException ioe) {
                        ioError = ioe;
                    } catch (final IllegalStateException ise) {
                        stateError = ise;
                    } catch (final Exception ex) {
                        anyError = ex;
                    } finally {
                        // In finally so the caller is released on every outcome, including
                        // exceptions not caught above.
                        latch.countDown();  // release waiting performRequestSynced thread
                    }
                }
            }, "io.repro.android.message.data.ResponsiveURLRequest");
            workerThread.start();

            callerThread = Thread.currentThread();
            inFlight = true;
        }

        boolean success;
        try {
            // await returns false when the time runs out; the worker is not stopped and may still
            // finish afterwards.
            success = latch.await(timeoutMSec, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.log("Latch waiting for performRequestSynced has been interrupted", e);
            success = false;
        } finally {
            synchronized(lock) {
                // clear the interrupted status of threads
                Thread.interrupted();
                inFlight = false;
                callerThread = null;
                workerThread = null;
            }
        }

        // Cancellation takes precedence over a timeout or any stored error.
        if (isCancelled()) {
            return null;
        }

        if (!success) {
            throw new ResponseTimeoutException("performRequestSynced has exceeded the timeout");
        }

        // The worker catches one exception at most, so at most one of these three fields is set.
        if (ioError != null) {
            throw ioError;
        }

        if (stateError != null) {
            throw stateError;
        }

        if (anyError != null) {
            // Only the message of the unexpected exception is carried over into the IOException.
            throw new IOException("converted unexpected exception to IOException: " + anyError.getMessage());
        }

        return response;
    }

    public static class ResponseTimeoutException extends IOException {
        public ResponseTimeoutException(String message) {
            super(message);
        }
    }
}
