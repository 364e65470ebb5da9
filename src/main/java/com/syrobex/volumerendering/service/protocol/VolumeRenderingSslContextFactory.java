/*
 * Creates a server SSLContext and a client SSLContext once, at class load, through
 * LenientSslTrustUtils with protocol TLS, and hands out a new SSLEngine from one of them on each
 * call. If either context cannot be created, the Error thrown from the static block ends class
 * initialization, and later uses of the class fail with NoClassDefFoundError. Every engine
 * returned has only the SSL_CIPHER suite enabled.
 */
package com.syrobex.volumerendering.service.protocol;

import com.syrobex.lib.net.LenientSslTrustUtils;

import java.security.Security;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class VolumeRenderingSslContextFactory
{

    private static final String PROTOCOL = "TLS";
    private static final String SSL_CIPHER = "SSL_DH_anon_WITH_RC4_128_MD5";

    private static final SSLContext SERVER_CONTEXT;
    private static final SSLContext CLIENT_CONTEXT;

    static
    {
        String algorithm = Security.getProperty("ssl.KeyManagerFactory.algorithm");
        if (algorithm == null)
        {
            algorithm = "SunX509";
        }

        SSLContext serverContext = null;
        SSLContext clientContext = null;
        try
        {
            serverContext = LenientSslTrustUtils.createLenientSslContext(PROTOCOL);
        }
        catch (Exception e)
        {
            throw new Error("Failed to initialize the server-side SSLContext", e);
        }

        try
        {
            clientContext = LenientSslTrustUtils.createLenientSslContext(PROTOCOL);
        }
        catch (Exception e)
        {
            throw new Error("Failed to initialize the client-side SSLContext", e);
        }

        SERVER_CONTEXT = serverContext;
        CLIENT_CONTEXT = clientContext;
    }

    public static SSLEngine createServerEngine()
    {
        return createSslEngine(SERVER_CONTEXT);
    }

    public static SSLEngine createClientEngine()
    {
        return createSslEngine(CLIENT_CONTEXT);
    }

    /**
     * Both public factories share this method, so the engines differ only in the context they come
     * from.
     */
    private static SSLEngine createSslEngine(SSLContext context)
    {
        SSLEngine sslEngine = context.createSSLEngine();
        // This replaces the default enabled suite list; JSSE throws IllegalArgumentException if
        // the suite is not supported.
        sslEngine.setEnabledCipherSuites(new String[]
            { SSL_CIPHER});

        return sslEngine;
    }
}
