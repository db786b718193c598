package com.velmera.adx.hotfix;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

/**
 * ProxySelector，用来排除本地代理server
 */
public final class LocalProxySelector extends ProxySelector {

    /**
     * A fixed-size list shared by every call, holding only NO_PROXY.
     */
    public static final List<Proxy> noProxyList = Arrays.asList(Proxy.NO_PROXY);

    public final ProxySelector delegate;
    public final String        localHost;
    public final int           port;

    public LocalProxySelector(ProxySelector delegate, int port) {
        this.delegate = Preconditions.requireNonNull(delegate);
        this.localHost = Preconditions.requireNonNull("127.0.0.1");
        this.port = port;
    }

    public static void installDefault(int port) {
        // A null default selector makes requireNonNull throw, and nothing is installed.
        ProxySelector ps = new LocalProxySelector(ProxySelector.getDefault(), port);
        ProxySelector.setDefault(ps);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        delegate.connectFailed(uri, sa, ioe);
    }

    @Override
    public List<Proxy> select(URI uri) {
        // Needs an exact match: "localhost", or a URI with no explicit port (getPort returns -1),
        // goes to the delegate.
        if (localHost.equals(uri.getHost()) && port == uri.getPort()) {
            return noProxyList;
        } else {
            return delegate.select(uri);
        }
    }
}
