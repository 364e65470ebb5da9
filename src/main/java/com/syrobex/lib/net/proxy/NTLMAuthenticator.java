package com.syrobex.lib.net.proxy;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.net.proxy.ProxyConnectionUtilities.SocketReplyResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The <code>NTLMAuthenticator</code> class handles NTLM web proxy authentication.
 *
 */
public class NTLMAuthenticator implements Authenticator
{
    /** Reply of the succesful http CONNECT by the proxy to the local socket */
    private static final String CONNECTION_ESTABLISHED = "200 connection established";
    /** Reply requesting proxy authentication to the local socket */
    private static final String AUTHENTICATION_REQUIRED = "407 proxy authentication required";
    /** Proxy-Authenticate header */
    private static final String PROXY_AUTHENTICATE = "Proxy-Authenticate";

    /** NTLM Authentication System Class */
    private static final String AUTH_SEQUENCE_CLASS = "sun.net.www.protocol.http.ntlm.NTLMAuthSequence";
    private static final String GET_AUTH_METHOD = "getAuthHeader";

    private final Object mAuthClassInstance;

    private final Method mGetAuthHeader;

    /**
     * Constructor of NTLMAuthenticator. Instantiates reflectively the
     * sun.net.www.protocol.http.ntlm.NTLMAuthSequence class. Thus, this class should be only used on SUN Jvm (and
     * versions supporing this class)
     */
    public NTLMAuthenticator() throws AuthenticatorException
    {

        try
        {
            // A null class loader means the bootstrap loader, where this JDK-internal class lives.
            Class authSequenceClass = Class.forName(AUTH_SEQUENCE_CLASS, true, null);
            Constructor constructor = authSequenceClass.getDeclaredConstructor(new Class[] { String.class,
                String.class, String.class });
            // The constructor is not public, so access checks must be lifted; on newer runtimes
            // with strong module encapsulation this throws and the factory falls back to no-op.
            constructor.setAccessible(true);
            // Null user, domain and password make the class use the current Windows logon
            // credentials.
            mAuthClassInstance = constructor.newInstance(new Object[] { null, null, null });
            mGetAuthHeader = authSequenceClass.getDeclaredMethod(GET_AUTH_METHOD, new Class[] { String.class });
        }
        catch (Exception e)
        {
            DebugUtilities.printException("Unable to instantiate NTLM authentication to obtain credentials", e);
            // If class not found or instantiating fails, throw exception
            throw new AuthenticatorException()
            {
            };
        }
    }

    /**
     * @see com.syrobex.lib.net.proxy.Authenticator#authenticate(java.net.Socket, java.lang.String, int,
     *      java.lang.String, int, int, int, java.lang.String)
     */
    @Override
    public void authenticate(Socket aSocket, String aProxyHost, int aProxyPort, String aDestinationHost,
        int aDestinationPort, int aConnectTimeoutMillis, int aReadTimeoutMillis, String aUserAgent)
        throws IOException
    {
        BufferedOutputStream outputStream = new BufferedOutputStream(aSocket.getOutputStream());
        BufferedInputStream inputStream = new BufferedInputStream(aSocket.getInputStream(), 1);

        // Initialize authentication to give back Proof Of Identity
        String supportedAuthenticationMethod = getNTLMToken("", "");
        DebugManager.getDefault().printDebug("First token obtained from the system: " + supportedAuthenticationMethod);

        SocketReplyResult reply = ProxyConnectionUtilities.doHttpConnectRequest(
            outputStream, inputStream, aDestinationHost, aDestinationPort,
            HttpProxyUtilities.createConnectRequestAuthenticationMessage(aDestinationHost, aDestinationPort, aUserAgent,
                supportedAuthenticationMethod));

        String response = reply.getStatusLine();
        DebugManager.getDefault().printDebug("Response received from proxy: " + response);
        // An empty status line is allowed through; any non-empty status other than 407 aborts.
        if (StringUtils.isNotEmpty(response)
            && (response.toLowerCase().indexOf(AUTHENTICATION_REQUIRED.toLowerCase()) == -1))
        { // A non-empty reply must be an authentication request at this point
            throw new IOException("Proxy reply: " + response);
        }

        //Authenticating on 407 challenges
        StringBuffer proofOfIdentityResponse = new StringBuffer();
        Map proxyAuthenticateValues = reply.getHeaders();
        if (proxyAuthenticateValues.containsKey(PROXY_AUTHENTICATE))
        {
            // Only the first Proxy-Authenticate value is used, and it must carry the NTLM
            // challenge.
            String credValue = (String) ((List) proxyAuthenticateValues.get(PROXY_AUTHENTICATE)).get(0);
            DebugManager.getDefault().printDebug("Second response authentication value: " + credValue);
            supportedAuthenticationMethod = getNTLMToken(credValue, "");
            DebugManager.getDefault().printDebug("Token to be sent back in phase two obtained");
            reply = ProxyConnectionUtilities.doHttpConnectRequest(outputStream, inputStream, aDestinationHost,
                aDestinationPort, HttpProxyUtilities.createConnectRequestAuthenticationMessage(aDestinationHost,
                    aDestinationPort, aUserAgent, supportedAuthenticationMethod));
            proofOfIdentityResponse.append(reply.getStatusLine());
        }

        DebugManager.getDefault().printTrace("Last reply from proxy: " + proofOfIdentityResponse.toString());
        // If the 407 carried no Proxy-Authenticate header the buffer stays empty and this throws.
        if (proofOfIdentityResponse.toString().toLowerCase().indexOf(CONNECTION_ESTABLISHED.toLowerCase()) == -1)
        {
            throw new IOException("Proxy reply: " + proofOfIdentityResponse.toString());
        }
    }

    /**
     * Handles JDK-internal NTLM local token handling via reflection
     * @param aChallengeInfo challenge token for remote server, empty for the first phase of NTLM.
     * @param aContext String context information to be used if exceptions have to be thrown
     * @return String supported authentication method scheme
     * @throws IOException
     */
    private String getNTLMToken(String aChallengeInfo, String aContext) throws IOException
    {

        String ntlmCommunicationToken = null;
        // Anything of six characters or fewer, including "" and a bare "NTLM", is treated as no
        // challenge; longer values are assumed to start with "NTLM ", which is stripped.
        if (aChallengeInfo.length() > 6)
        {
            ntlmCommunicationToken = aChallengeInfo.substring("NTLM ".length());
        }

        String errorMessage = aContext + ": Error obtaining NTLMToken ";
        try
        {
            // The returned token is prefixed with the scheme to form the Proxy-authorization
            // value.
            return "NTLM "
                + mGetAuthHeader.invoke(mAuthClassInstance, new Object[] { ntlmCommunicationToken });

        }
        catch (IllegalAccessException e)
        {
            throw new IOException(errorMessage, e);
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException(errorMessage, e);
        }
        catch (InvocationTargetException e)
        {
            throw new IOException(errorMessage, e);
        }
    }
}
