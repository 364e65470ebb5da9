package com.syrobex.lib.net;

import java.net.URL;

/**
 * The parts of an http or https URL that a connection needs.
 */
public class UrlUtilities {

    private UrlUtilities() {
    }

    public static boolean isSecureHttp(URL url) {
        return "https".equalsIgnoreCase(url.getProtocol());
    }

    public static String getHttpHost(URL url) {
        return url.getHost();
    }

    /**
     * @return the URL's port, or the scheme's default port (443 for https, 80 otherwise)
     */
    public static int getHttpPort(URL url) {
        // URL.getPort gives -1 when the URL names no port; an explicit port is used as given.
        if (url.getPort() != -1) {
            return url.getPort();
        }
        return isSecureHttp(url) ? 443 : 80;
    }
}
