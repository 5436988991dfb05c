/*
 * An SSLSocketFactory that forwards every call to a delegate. It starts with the factory given to
 * the constructor and switches once to one built by delegateFactory. The switch is triggered by
 * the first call whose host is null or empty or starts with "x1"; that covers cipher-suite
 * queries, the InetAddress overloads and preCreateDelegate. Calls for other hosts use whatever
 * delegate is current without triggering it. Double-checked locking on newDelegate makes the
 * callable run again only after a failed attempt.
 */
package com.evsafen.sdk.network;

import android.text.TextUtils;

import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.initutils.QUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLSocketFactory;

/**
 * Creates the delegate ssl socket factory lazily, only when being used.
 */
public class LazySSLSocketFactory extends SSLSocketFactory {

    private static final String TAG = "LazySSLSocketFactory";

    /**
     * Current forwarding target, replaced by the built factory on switch. It is volatile so other
     * threads see the switch.
     */
    private volatile SSLSocketFactory delegate;

    private final Callable<SSLSocketFactory> delegateFactory;

    /**
     * Non-null marks the switch as done. It is checked both before and inside the lock.
     */
    private volatile SSLSocketFactory newDelegate;

    public LazySSLSocketFactory(SSLSocketFactory delegate, Callable<SSLSocketFactory> delegateFactory) {
        this.delegate = delegate;
        this.delegateFactory = delegateFactory;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        ensureCreateDelegate(null);
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        ensureCreateDelegate(null);
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The host-taking overloads pass their host, so only qualifying hosts trigger the switch.
        ensureCreateDelegate(host);
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        ensureCreateDelegate(host);
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        ensureCreateDelegate(host);
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        ensureCreateDelegate(null);
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        ensureCreateDelegate(null);
        return delegate.createSocket(address, port, localAddress, localPort);
    }

    /**
     * Forces the switch now, since a null host always qualifies.
     */
    public void preCreateDelegate() {
        ensureCreateDelegate(null);
    }

    private void ensureCreateDelegate(String host) {
        if (null != newDelegate) {
            return;
        }

        // Example: with no switch yet, host "api.host" keeps the initial delegate, while null or
        // "x1..." builds the new one.
        if (TextUtils.isEmpty(host) || host.startsWith("x1")) {
            synchronized (this) {
                // Threads that were waiting on the lock see the finished build here and do not
                // call the factory again.
                if (null != newDelegate) {
                    return;
                }

                try {
                    QUtil.traceBegin("SSLFactoryCreate_" + host);
                    Log.d(TAG, "ensureCreateDelegate invoked");
                    // If the callable throws, newDelegate stays null, so the next qualifying call
                    // tries again. The error is wrapped in a RuntimeException.
                    newDelegate = delegateFactory.call();
                    delegate = newDelegate;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    // Runs even when creation fails, keeping each traceBegin paired with a
                    // traceEnd.
                    QUtil.traceEnd();
                }
            }
        }
    }
}
