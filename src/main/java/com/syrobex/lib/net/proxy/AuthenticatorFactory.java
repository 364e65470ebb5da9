package com.syrobex.lib.net.proxy;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.PlatformUtilities;

import java.util.List;
import java.util.Map;

/**
 * The <code>AuthenticatorFactory</code> creates the appropriate authenticator according to the httpProxy challenge
 *
 */
public class AuthenticatorFactory
{
    /** "Proxy-Authenticate" header */
    private static final String PROXY_AUTHENTICATE = "Proxy-Authenticate";
    /** NTLM authentication method challenge */
    private static final String NTLM = "NTLM";

    /**
     * Returns the correct authenticator to use for the web proxy negotiation.
     * Will return a {@link NTLMAuthenticator} on windows (if available).
     * Else, returns {@link Authenticator#NOOP_AUTHENTICATOR}.
     * @param aHeaders httpHeaders of the previous request
     */
    public static Authenticator createAuthenticator(Map aHeaders)
    {
        // Any failure to build the NTLM authenticator is turned into the no-op authenticator
        // rather than an error, so setup problems surface only as a rejected CONNECT later.
        try
        {
            // The platform check runs first, so on other systems the headers are never inspected
            // and NTLM is never attempted.
            boolean proxyIsNTLM = PlatformUtilities.isWindows() && verifyProxyUsingNTLM(aHeaders);
            if (proxyIsNTLM)
            {
                return new NTLMAuthenticator();
            }
        }
        catch (Authenticator.AuthenticatorException e)
        {
            DebugManager.getDefault().printDebug("AuthenticatorFactory falling back on noop authenticator");
            return Authenticator.NOOP_AUTHENTICATOR;
        }
        // Reached on non-Windows platforms and when the proxy does not offer NTLM.
        return Authenticator.NOOP_AUTHENTICATOR;
    }

    /**
     * Verifies if NTLM is supported in the {@link #PROXY_AUTHENTICATE} header
     * @param aHeaders Map of HTTP headers to check.
     * @return true if the there is a "Proxy-Authenticate" header and that this header allows "NTLM" authentication.
     */
    private static boolean verifyProxyUsingNTLM(Map aHeaders)
    {
        // Header names are matched case-sensitively against the exact key stored by the reply
        // parser, so a differently cased header is not found.
        if (aHeaders.containsKey(PROXY_AUTHENTICATE))
        {
            List proxyAuthenticateHeader = (List) aHeaders.get(PROXY_AUTHENTICATE);
            // Values are stored as one list per header name, one entry per repeated header line.
            for (String proxyAuthValue : (List<String>) proxyAuthenticateHeader)
            {
                // Only a value that is exactly "NTLM" matches; a value carrying a token or other
                // text after the scheme name does not.
                if (proxyAuthValue.equals(NTLM))
                {
                    DebugManager.getDefault().printTrace(
                        "Proxy is using NTLM authentication scheme. Starting authentication sequence.");
                    return true;
                }
            }
            // Logged only when the header exists but no value is exactly "NTLM".
            DebugManager.getDefault().printDebug(
                "Proxy supports these authentication methods: " + aHeaders.get(PROXY_AUTHENTICATE));
        }
        return false;
    }
}
