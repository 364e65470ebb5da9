package com.syrobex.lib.net.proxy;

import com.btr.proxy.search.ProxySearch;
import com.btr.proxy.search.ProxySearch.Strategy;
import com.btr.proxy.util.Logger;
import com.btr.proxy.util.Logger.LogBackEnd;
import com.btr.proxy.util.Logger.LogLevel;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that install a JVM-wide ProxySelector (automatic or manual) and query whichever
 * selector is currently the default.
 */
public class WebProxyManagementUtilities {
    /**
     * Captured once when the class loads, before any setup method here replaces the default, so it
     * keeps the selector the JVM started with.
     */
    private static final ProxySelector mJavaDefaultSelector = ProxySelector.getDefault();

    /**
     * This will attempt to find proxies using all possible strategies.
     * In particular, Internet Explorer configuration will be used if it looks present.
     * At the end of this method, we set that as the default proxy configuration
     * for all outgoing network calls in Java.
     */
    public static void setupDefaultAutomaticProxySelector() {
        // Replaces the proxy search library's global log backend. Every level is reported as
        // enabled, so all of its messages reach DebugUtilities.
        Logger.setBackend(new LogBackEnd() {
            @Override
            public void log(Class aArg0, LogLevel aArg1, String aArg2, Object... aArg3) {
                String message = "Proxy: " + aArg2;
                switch (aArg1) {
                    case ERROR:
                        // An error whose first argument is an exception is printed with its raw
                        // message. Otherwise the "Proxy: " prefix is added and the arguments are
                        // filled in with MessageFormat.
                        if (aArg3.length > 0 && aArg3[0] instanceof Exception) {
                            DebugUtilities.printException(aArg2, (Exception) aArg3[0]);
                        } else {
                            DebugUtilities.printError(MessageFormat.format(message, aArg3));
                        }
                        break;
                    case WARNING:
                        DebugUtilities.printWarning(MessageFormat.format(message, aArg3));
                        break;
                    case TRACE:
                    case INFO:
                        DebugUtilities.printTrace(MessageFormat.format(message, aArg3));
                        break;
                    default:
                        DebugUtilities.printDebug(MessageFormat.format(message, aArg3));
                }

            }

            @Override
            public boolean isLogginEnabled(LogLevel aArg0) {
                return true;
            }
        });

        // Each call runs a fresh proxy search and replaces the JVM-wide default.
        ProxySelector.setDefault(getAutomaticProxySelector());
    }

    /**
     * This will set a specific host as the proxy for HTTP and HTTPS connections.
     * We set this as the default proxy selector in Java.
     */
    public static void setupDefaultManualProxySelector(final String hostName, final int port) {
        ProxySelector.setDefault(new ProxySelector() {
            private final ProxySelector mPreviousDefault;
            private InetSocketAddress mSocketAddress;

            {
                // The instance initializer runs while the argument to setDefault is built, before
                // setDefault itself. So this still returns the selector being replaced.
                mPreviousDefault = ProxySelector.getDefault();

                String proxySes = hostName;
                if (hostName.startsWith("http://")) {
                    proxySes = hostName.substring(7);
                } else if (hostName.startsWith("https://")) {
                    proxySes = hostName.substring(8);
                }

                // The host is resolved once, here. The numeric address is stored unresolved, so it
                // is not looked up again. If resolution fails, the host name is stored unresolved.
                try {
                    InetAddress addr = InetAddress.getByName(proxySes);
                    addr.getHostAddress();
                    mSocketAddress = InetSocketAddress.createUnresolved(addr.getHostAddress(), port);
                } catch (UnknownHostException e) {
                    DebugUtilities.printException("Unable to resolve the manual proxy host", e);
                    mSocketAddress = InetSocketAddress.createUnresolved(proxySes, port);
                }
                DebugUtilities.printTrace("Creating a manual proxy selector for address: ", mSocketAddress);
            }


            @Override
            public List select(URI aURI) {
                Preconditions.checkArgument(aURI != null, "URI can't be null.");

                String scheme = aURI.getScheme();
                // Only HTTP and HTTPS use the manual proxy. Other schemes go to the previous
                // default, or direct when there was none.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    // Not a HTTP or HTTPS request so check if there is a previous
                    // default to use.
                    if (mPreviousDefault != null) {
                        // We'll call it to discover proxy.
                        return mPreviousDefault.select(aURI);
                    } else {
                        // No default available so just return no_proxy.
                        List<Proxy> res = new ArrayList<Proxy>();
                        res.add(Proxy.NO_PROXY);
                        return res;
                    }
                }
                List<Proxy> res = new ArrayList<Proxy>();
                res.add(new Proxy(Proxy.Type.HTTP, mSocketAddress));
                return res;
            }

            @Override
            public void connectFailed(URI aUri, SocketAddress aSockAddress, IOException aE) {

                // Null arguments are rejected with IllegalArgumentException before anything is
                // delegated.
                Preconditions.checkArgument(aUri != null, "URI can't be null.");
                Preconditions.checkArgument(aSockAddress != null, "Socket Address can't be null.");
                Preconditions.checkArgument(aE != null, "IOExcpetion can't be null.");
                // Defer handling to previous selector if available.
                if (mPreviousDefault != null) {
                    mPreviousDefault.connectFailed(aUri, aSockAddress, aE);
                }
            }


        });
    }

    /**
     * Returns the {@link Proxy} provided by the Java default proxy selector.
     * It selects the first proxy from the list.
     *
     * @param url  URL used to look up the web proxy
     * @return the first proxy found, or {@link Proxy#NO_PROXY} if none are found.
     */
    public static Proxy getFirstDefaultProxy(URL url) {
        // Every entry is logged, but only the first one is returned.
        List proxyList = getListOfProxiesFromDefaultSelector(url);
        for (Object proxy : proxyList) {
            DebugUtilities.printTrace("Found web proxy: " + proxy);
        }

        if (proxyList.isEmpty()) {
            return Proxy.NO_PROXY;
        }

        return (Proxy) proxyList.get(0);
    }

    /**
     * Returns an empty list when no default selector is set or the URL can't be converted to a
     * URI. Otherwise returns the selector's list unchanged.
     */
    public static List getListOfProxiesFromDefaultSelector(URL url) {
        ProxySelector proxySelector = ProxySelector.getDefault();
        if (proxySelector == null) {
            return Lists.newArrayList();
        }

        URI uri;
        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            DebugUtilities.printWarning("Failed parsing URI with hostname " + url, e);
            return Lists.newArrayList();
        }

        DebugUtilities.printTrace("Looking up list of web proxies for URI '" + uri + "' from proxy selector: "
                + proxySelector.getClass().getSimpleName());
        return proxySelector.select(uri);
    }

    /**
     * Returns if the automatic proxy selector is available or not for the internet connections.
     *
     * @param url  URL used to look up the web proxies
     * @return true if there is at least one web proxy, or false otherwise.
     */
    public static boolean areAnyAutomaticProxiesAvailable(URL url) {
        // The automatic selector is installed only for this probe. The finally block always
        // restores the JVM start-up selector, even on an exception. That also drops any selector
        // installed before this call.
        try {
            setupDefaultAutomaticProxySelector();

            Proxy proxy = getFirstDefaultProxy(url);
            return !Proxy.NO_PROXY.equals(proxy);
        } finally {
            ProxySelector.setDefault(getJavaDefaultSelector());
        }
    }

    /**
     * Will create a new instance of the proxy selector each time called and setup correctly:
     * <ol>
     * <li>It will look into Java settings, the OS defaults, the browser and IE settings (when not headless)
     * and environment variables.</li>
     * </ol>
     *
     * @return The default automatic proxy selector found.
     */
    private static ProxySelector getAutomaticProxySelector() {
        ProxySearch proxySearch = new ProxySearch();
        proxySearch.addStrategy(Strategy.JAVA);
        proxySearch.addStrategy(Strategy.OS_DEFAULT);
        // The browser and IE strategies are added only when a display is available. The JAVA
        // strategy is always added first and ENV_VAR last.
        if (!GraphicsEnvironment.isHeadless()) {
            proxySearch.addStrategy(Strategy.BROWSER);
            proxySearch.addStrategy(Strategy.IE);
        }

        proxySearch.addStrategy(Strategy.ENV_VAR);

        // Wrapped so that loopback hosts bypass whatever the search found.
        return new AutomaticProxySelector(proxySearch.getProxySelector());
    }

    public static ProxySelector getJavaDefaultSelector() {
        return mJavaDefaultSelector;
    }

    public static class AutomaticProxySelector extends ProxySelector {
        private final ProxySelector mMasterSelector;

        public AutomaticProxySelector(ProxySelector aSelector) {
            mMasterSelector = aSelector;
        }

        @Override
        public List select(URI aURI) {
            String address = aURI.getHost();
            if (address.equalsIgnoreCase("localhost") || address.equalsIgnoreCase("127.0.0.1")) {
                List<Proxy> rc = new ArrayList<Proxy>();
                rc.add(Proxy.NO_PROXY);
                return rc;
            } else {
                return mMasterSelector.select(aURI);
            }
        }

        @Override
        public void connectFailed(URI aUri, SocketAddress aSockAddress, IOException aE) {
            mMasterSelector.connectFailed(aUri, aSockAddress, aE);
        }
    }

    /**
     * Each constant has its own int value. fromInt returns UNKNOWN for any value without a
     * constant, e.g. 7 or -1, and never returns null.
     */
    public enum ProxyConnectionType {
        UNKNOWN(0),
        DIRECT(1),
        AUTOMATIC(2),
        MANUAL(3),
        ;

        private final int mValue;

        private static final Map<Integer, ProxyConnectionType> intToTypeMap = new HashMap<Integer, ProxyConnectionType>();

        static {
            // Values must stay unique: a duplicate would overwrite the earlier constant in this
            // map.
            for (ProxyConnectionType type : ProxyConnectionType.values()) {
                intToTypeMap.put(type.mValue, type);
            }
        }

        private ProxyConnectionType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ProxyConnectionType fromInt(int aValue) {
            ProxyConnectionType type = intToTypeMap.get(aValue);
            if (type == null) {
                return ProxyConnectionType.UNKNOWN;
            }
            return type;
        }
    }
}
