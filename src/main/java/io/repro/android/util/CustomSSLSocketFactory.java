/*
 * Wraps the platform's TLS socket factory and widens the protocols enabled on every socket it
 * makes. One shared instance is created lazily from a TLSv1.2 SSLContext. Each createSocket
 * overload delegates to the wrapped factory and then passes the socket through enableTls, while
 * cipher suite queries go straight to the delegate.
 */
package io.repro.android.util;

import androidx.annotation.Nullable;

import io.repro.android.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's TLS sockets with TLS 1.2 turned on, which older Android versions leave off.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {
    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static CustomSSLSocketFactory instance;
    private final SSLSocketFactory delegate;

    private CustomSSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Nullable
    public static synchronized CustomSSLSocketFactory getInstance() {
        if (instance == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLSv1.2");
                // Null arguments make the context use the platform's default key managers, trust
                // managers and random source.
                context.init(null, null, null);
                instance = new CustomSSLSocketFactory(context.getSocketFactory());
            } catch (GeneralSecurityException e) {
                // The instance stays null, so callers must handle null, and the next call tries to
                // build the context again.
                Logger.log("CustomSSLSocketFactory: TLS is not available.", e);
            }
        }
        return instance;
    }

    /**
     * Enables every protocol the socket supports, not just its defaults; a socket that is not an
     * SSLSocket is returned unchanged.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(((SSLSocket) socket).getSupportedProtocols());
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are left exactly as the delegate reports them; only protocols are changed.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Used to layer TLS over an existing connection; autoClose decides whether closing the TLS
        // socket also closes s.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
