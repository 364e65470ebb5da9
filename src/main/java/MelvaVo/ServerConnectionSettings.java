/*
 * Stores the connection values given at construction in final fields and returns them unchanged
 * through getters.
 */
package MelvaVo;

import java.net.URL;

/**
 * Connection settings that are used to establish a connection with a server.
 * <p>
 * A server connection requires a base {@link URL} and either a password or a session ID.
 */
public class ServerConnectionSettings {

    private final URL baseUrl;
    private final String username;
    private final String password;
    private final String sessionId;
    private final String macAddress;
    private final String clientVersion;

    public ServerConnectionSettings(URL baseUrl, String username, String password,
                                    String sessionId, String macAddress, String clientVersion) {
        // Only the case where both are null is rejected. Either credential alone, or both
        // together, is accepted. The URL, username, MAC address and client version are not checked
        // and may be null.
        if (password == null && sessionId == null) {
            throw new IllegalArgumentException("Either the password of the sessionId must be provided.");
        }

        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        this.sessionId = sessionId;
        this.macAddress = macAddress;
        this.clientVersion = clientVersion;
    }

    public URL getBaseUrl()
    {
        return baseUrl;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    @Override
    public String toString()
    {
        // Only the base URL and username are printed, so the password, session id, MAC address and
        // client version do not appear in this text.
        return String.format("BaseUrl=[%s] Username=[%s]", getBaseUrl(), getUsername());
    }
}
