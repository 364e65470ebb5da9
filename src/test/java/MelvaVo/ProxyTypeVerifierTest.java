/*
 * Checks how a proxy host entry built with a ProxyTypeVerifier matches against proxy settings. An
 * HTTP proxy entry is probed over TCP: when the port answers, it matches and records the wavelet
 * proxy type through setProxy. When the port is unreachable, it neither matches nor records
 * anything. A wavelet proxy entry matches without any probe.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.lib.waveletclient.ProxyType;

import java.net.ServerSocket;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ProxyTypeVerifierTest {

    /** Records what the verification changed. */
    private static class RecordedSettings implements ProxySettings {
        /**
         * Stays null until setProxy runs, so null means the verification wrote no proxy.
         */
        ProxyType proxyType;

        @Override
        public void setUseProxy(HostKey host, boolean useProxy) {
        }

        @Override
        public void setProxy(String host, int port, boolean ssl, ProxyType type) {
            proxyType = type;
        }
    }

    private static WaveletProxyHost host(int port, ProxyType proxyType) {
        return new WaveletProxyHost(new HostKey(HostType.PROXY_HOST, "localhost", port, false), new ProxyTypeVerifier(proxyType),
            new Date());
    }

    @Test
    void httpProxyHostGoesBackToTheWaveletProxyOnlyWhenReachable() throws Exception {
        RecordedSettings settings = new RecordedSettings();
        try (ServerSocket server = new ServerSocket(0)) {
            assertTrue(host(server.getLocalPort(), ProxyType.HTTP_PROXY).matches(settings));
        }
        assertEquals(ProxyType.WAVELET_PROXY, settings.proxyType);

        // Binding to port 0 and then closing the socket yields a local port with nothing listening
        // on it.
        int closedPort;
        try (ServerSocket server = new ServerSocket(0)) {
            closedPort = server.getLocalPort();
        }
        // Fresh settings, so a type left over from the reachable case cannot hide a write.
        settings = new RecordedSettings();
        assertFalse(host(closedPort, ProxyType.HTTP_PROXY).matches(settings));
        assertNull(settings.proxyType);

        // A wavelet proxy entry is not probed.
        assertTrue(host(closedPort, ProxyType.WAVELET_PROXY).matches(settings));
        assertNull(settings.proxyType);
    }
}
