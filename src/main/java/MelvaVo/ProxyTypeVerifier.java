/*
 * Decides whether a proxy host recorded for a series should move from an HTTP proxy back to the
 * Wavelet proxy. Only HTTP_PROXY counts as valid; for any other type matches returns true at once
 * without probing. For HTTP_PROXY, matches opens a test socket through a fresh reachability
 * checker and, on success, rewrites the proxy settings to WAVELET_PROXY. Instances compare and
 * hash by their proxy type alone.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.net.WaveletSocket;
import com.syrobex.lib.waveletclient.ProxyType;

import java.io.IOException;
import java.net.Socket;

public class ProxyTypeVerifier implements ComparableViewItem {
    /**
     * 86,400,000 ms per day; DAY_MILLIS is a long, so the multiplication by 30 below runs in long
     * and gives 2,592,000,000 ms, beyond the int range.
     */
    private static final long DAY_MILLIS = 1000 * 60 * 60 * 24;
    private static final long THIRTY_DAYS_MILLIS = DAY_MILLIS * 30;
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;

    private final ProxyType proxyType;

    public ProxyTypeVerifier(ProxyType proxyType) {
        this.proxyType = proxyType;
    }

    public ProxyType getProxyType() {
        return proxyType;
    }

    @Override
    public long getId() {
        // Every instance returns the same value, 2,592,000,000, whatever its proxy type.
        return THIRTY_DAYS_MILLIS;
    }

    @Override
    public boolean isValid() {
        return getProxyType() == ProxyType.HTTP_PROXY;
    }

    @Override
    public boolean matches(WaveletProxyHost snapshot, ProxySettings proxySettings) {
        if (!isValid()) {
            return true;
        }

        DebugManager.getDefault().printTrace("Verifying Proxy Host: " + snapshot.toString());
        // The snapshot's getSeriesUid() and getSeriesNumber() are passed as the host and port to
        // probe.
        boolean reachable =
                getDescriptor().isValid(snapshot.getSeriesUid(), snapshot.getSeriesNumber(), false);

        if (reachable) {
            DebugManager
                    .getDefault()
                    .printTrace("Host [ " + snapshot.toString()
                            + "] is reachable, reverting Proxy Host to Wavelet");
            // Only after a successful probe are the settings changed, keeping the key-image flag
            // and switching the type to WAVELET_PROXY; an unreachable host leaves them as they
            // were and matches returns false.
            proxySettings.setProxy(snapshot.getSeriesUid(), snapshot.getSeriesNumber(),
                    snapshot.isKeyImage(), ProxyType.WAVELET_PROXY);
        } else {
            DebugManager.getDefault().printTrace(
                    "Host [ " + snapshot.toString() + "] is unreachable, Proxy Host unchanged");
        }
        return reachable;
    };

    @Override
    public HostPingVerifier getDescriptor() {
        return createReachabilityChecker();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null type the hash is 31, otherwise 31 plus the type's hash, consistent with
        // equals, which looks only at proxyType.
        result = prime * result + ((proxyType == null) ? 0 : proxyType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a subclass instance never equals a ProxyTypeVerifier, even
        // with the same type.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ProxyTypeVerifier other = (ProxyTypeVerifier) obj;
        if (proxyType == null) {
            if (other.proxyType != null) {
                return false;
            }
        } else if (!proxyType.equals(other.proxyType)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ProxyType=" + getProxyType().toString();
    }

    private static HostPingVerifier createReachabilityChecker() {
        return new HostPingVerifier() {

            @Override
            public boolean isValid(String host, int port, boolean checkSwitches) {
                Socket s = null;
                try {
                    DebugManager.getDefault().printTrace(
                            "Try to reach Wavelet proxy host[" + host + ":" + port + "]");
                    // Connects with a 10,000 ms timeout; any exception, not only IOException, is
                    // treated as unreachable.
                    s =
                            WaveletSocket.getSocket(null, false, host, port,
                                    CONNECT_TIMEOUT_MILLIS, 0);
                    DebugManager.getDefault().printTrace(
                            "Host[" + host + ":" + port + "] is reachable");
                    return true;
                } catch (Exception e) {
                    DebugManager.getDefault().printTrace(
                            "Host[" + host + ":" + port + "] is unreachable");
                    return false;
                } finally {
                    // The socket is closed whether the probe succeeded or not, so no connection
                    // stays open; a failure while closing is swallowed.
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException e) {
                            // no op
                        }
                    }
                }
            }
        };
    }
}
