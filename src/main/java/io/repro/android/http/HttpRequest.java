/*
 * Describes one HTTP call (method, URL, two header maps, optional body) assembled through
 * HttpRequestBuilder, and performs it synchronously with HttpURLConnection. execute first requires
 * a validated network and an uninterrupted thread, returning null otherwise, then opens the
 * connection, writes the body and reads the status and bytes into an HttpResponse. Error statuses
 * still come back as responses through the error stream; lost-network socket errors become null,
 * and other I/O failures are rethrown. The connection and its streams are closed in a finally
 * block on every exit.
 */
package io.repro.android.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import io.repro.android.ErrorReporter;
import io.repro.android.Logger;
import io.repro.android.Utils;
import io.repro.android.util.CustomSSLSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {

    public enum HttpMethod { GET, POST, PUT }

    private HttpMethod method;

    private String url;

    /**
     * Both maps become request properties; extraHeaders are set first, so headers win on a shared
     * key.
     */
    private Map<String, String> headers;

    private Map<String, String> extraHeaders;

    private String body;

    private HttpRequest(HttpRequestBuilder builder) {
        this.method = builder.method;
        this.url = builder.url;
        // An unset map leaves the field null, and openConnection skips null maps.
        if (builder.headers != null) {
            this.headers = builder.headers;
        }
        if (builder.extraHeaders != null) {
            this.extraHeaders = builder.extraHeaders;
        }
        this.body = builder.body;
    }

    public io.repro.android.http.response.HttpResponse execute() throws IOException {
        boolean hasNW = hasNetwork();
        InputStream is = null;
        HttpURLConnection connection = null;
        OutputStreamWriter osw =  null;
        // Shared by the normal path and the error-stream path, which both end in createResponse.
        int status = 0;
        byte[] bytes = null;

        if (!hasNW) {
            Logger.log("Request: no internet connection.");
            return null;
        }
        // Checked up front so a worker already interrupted by ResponsiveRequest does no network
        // work.
        if (Thread.currentThread().isInterrupted()) {
            Logger.log("Request: requesting thread is interrupted.");
            return null;
        }

        try {
            try {
                connection = openConnection();
                // A GET never sends a body even if one was set; setDoOutput has to precede
                // getOutputStream.
                if (body != null && method != HttpMethod.GET) {
                    connection.setDoOutput(true);
                    osw = new OutputStreamWriter(connection.getOutputStream());
                    osw.write(body);
                    osw.flush();
                }
                is = connection.getInputStream();
                // getInputStream runs first; for 4xx and 5xx it throws IOException, which moves
                // control to the error-stream branch below instead of this return.
                status = connection.getResponseCode();
                bytes = readBytes(is);
                return createResponse(status, bytes);
            } catch (UnknownHostException | SocketException e) {
                // This clause precedes the broader IOException one because both types are
                // IOException subclasses; they mean the connection dropped, so null lets the
                // caller try later.
                Logger.log("Request: failed to request due to lost network connection.", e);
                return null;
            } catch (IOException | IllegalStateException e) {
                // A non-null connection means opening worked, so the server's status and error
                // body are still read; getErrorStream may be null, which readBytes turns into a
                // response without bytes.
                if (connection != null) {
                    InputStream es = null;
                    try {
                        status = connection.getResponseCode();
                        es = connection.getErrorStream();
                        bytes = readBytes(es);
                        return createResponse(status, bytes);
                    } catch (UnknownHostException | SocketException e1) {
                        Logger.log("Request: failed to request due to lost network connection.", e1);
                        return null;
                    } catch (IOException e1) {
                        Logger.log("Request: failed to get response code", e1);
                        // A failure to read the response code propagates to the caller as the
                        // IOException itself.
                        throw e1;
                    } finally {
                        closeQuietly(null, es, null);
                    }
                } else {
                    Logger.log("Request: failed to get connection", e);
                    // With no connection the original exception is rethrown; an
                    // IllegalStateException passes through unchecked.
                    throw e;
                }
            }
        } finally {
            // Runs after every return and throw above, including those from the catch blocks;
            // close failures are only logged.
            closeQuietly(connection, is, osw);
        }
    }

    private io.repro.android.http.response.HttpResponse createResponse(int status, byte[] bytes) {
        return new io.repro.android.http.response.HttpResponse(status, bytes);
    }

    /**
     * Reads at most 8192 bytes per call until end of stream, e.g. a 20000-byte body in reads of
     * 8192, 8192 and 3616. Returns null for a null stream, or when the thread is interrupted
     * between reads, discarding bytes read so far.
     */
    private byte[] readBytes(InputStream inputStream) throws IOException {
        if (inputStream == null) { return null; }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nReadSize = 0;
        byte[] data = new byte[8192];
        while((nReadSize = inputStream.read(data, 0, data.length)) != -1) {
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            buffer.write(data, 0, nReadSize);
        }
        buffer.flush();
        return buffer.toByteArray();
    }

    private HttpURLConnection openConnection() throws IOException {
        URL u = new URL(url);

        HttpURLConnection ret = (HttpURLConnection) u.openConnection();
        ret.setRequestMethod(method.name());

        if (extraHeaders != null) {
            for (Map.Entry<String, String> h : extraHeaders.entrySet()) {
                ret.setRequestProperty(h.getKey(), h.getValue());
            }
        }

        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                ret.setRequestProperty(h.getKey(), h.getValue());
            }
        }

        // Only HTTPS connections get the custom socket factory; when getInstance returns null the
        // problem is reported and the connection keeps its default factory.
        if (ret instanceof HttpsURLConnection) {
            CustomSSLSocketFactory socketFactory = CustomSSLSocketFactory.getInstance();
            if (socketFactory != null) {
                ((HttpsURLConnection)ret).setSSLSocketFactory(socketFactory);
            } else {
                ErrorReporter.report("Failed to set own SSLSocketFactory");
            }
        }

        return ret;
    }

    private void closeQuietly(HttpURLConnection connection, InputStream is, OutputStreamWriter osw) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Logger.log("Failed to close InputStream.", e);
            }
        }

        if (osw != null) {
            try {
                osw.close();
            } catch (IOException e) {
                Logger.log("Failed to close OutputStreamWriter.", e);
            }
        }

        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Without a context the answer is false, which makes execute return null. On API 23 and later
     * the active network must have both the internet and validated capabilities, and capabilities
     * of a missing network are null, giving false; older versions only require a connected active
     * network.
     */
    private boolean hasNetwork() {
        Context context = Utils.getContext();
        if (context == null) {
            Logger.log("Request: failed to get context");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasNW = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network nw = connectivityManager.getActiveNetwork();
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(nw);
            if (caps != null) {
                hasNW = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            hasNW = networkInfo != null && networkInfo.isConnected();
        }
        return hasNW;
    }

    @NonNull
    @Override
    public String toString() {
        // Includes only the method and URL; headers and body are not printed.
        return String.format(Locale.US,
                "HTTP Method: '%s', " +
                "URL: '%s'",
                this.method.name(),
                this.url);
    }

    public static class HttpRequestBuilder {
        private HttpMethod method;
        private String url;
        private Map<String, String> headers = null;
        private Map<String, String> extraHeaders = null;
        private String body = null;

        /**
         * Both arguments are required, so every built request has a method and URL and execute
         * never sees them null.
         */
        public HttpRequestBuilder(HttpMethod method, String url) {
            if (method == null) {
                throw new IllegalArgumentException("Request: must set Http Method");
            }
            this.method = method;

            if (url == null) {
                throw new IllegalArgumentException("Request: must set endpointURL");
            }
            this.url = url;
        }

        public HttpRequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * The map is stored as passed; later changes by the caller before build reach the request.
         */
        public HttpRequestBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public HttpRequestBuilder setExtraHeaders(Map<String, String> headers) {
            this.extraHeaders = headers;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }


}
