package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This message is sent to establish a TCP/IP proxy connection. After receiving this message from a client, a server will
 * attempt to establish a TCP/IP connection to the host and port specified in the message. If successful, the server
 * will then forward data (unchanged) between the client and server.
 */
public class ProxyRequestMessage extends Message {
    /**
     * Empty strings and port 0 are defaults. An instance built for read keeps them until the body
     * is parsed.
     */
    private String mClientId = "";
    private String mServerHost = "";
    private int mServerPort = 0;

    /**
     * Create an empty instance of this class.
     */
    public ProxyRequestMessage() {
        super();
    }

    /**
     * Create a ProxyRequestMessage.
     *
     * @param clientId   The client ID for the client making the proxy request (for logging purposes).
     * @param serverHost The host that the server must connect to establish the proxy connection.
     * @param serverPort The port that the server must connect to establish the proxy connection.
     */
    public ProxyRequestMessage(final String clientId, final String serverHost, final int serverPort) {
        super();

        setClientId(clientId);
        setServerHost(serverHost);
        setServerPort(serverPort);
    }

    /**
     * Set the client ID for the client making the proxy request. The may be used for log messages.
     *
     * @param clientId The client ID.
     */
    public void setClientId(final String clientId) {
        mClientId = clientId;
    }

    /**
     * Retrieve the client ID for the client making the proxy request.
     *
     * @return The client ID.
     */
    public String getClientId() {
        return mClientId;
    }

    /**
     * Set the host that the server must connect to establish the proxy connection.
     *
     * @param serverHost The server host.
     */
    public void setServerHost(final String serverHost) {
        mServerHost = serverHost;
    }

    /**
     * Retrieve the host that the server must connect to establish the proxy connection.
     *
     * @return The server host.
     */
    public String getServerHost() {
        return mServerHost;
    }

    /**
     * Set the port that the server must connect to establish the proxy connection.
     *
     * @param serverPort The server port.
     */
    public void setServerPort(final int serverPort) {
        mServerPort = serverPort;
    }

    /**
     * Retrieve the port that the server must connect to establish the proxy connection.
     *
     * @return The server port.
     */
    public int getServerPort() {
        return mServerPort;
    }

    @Override
    public void read(final DataInputStream dataInputStream) throws IOException, J2cProtocolException {
        // Field order is client ID, server host, then a 4-byte port. It must match write exactly.
        setClientId(readString(dataInputStream));
        setServerHost(readString(dataInputStream));
        // The port is a full signed int with no range check, so values outside 0..65535 pass
        // through unchanged.
        setServerPort(dataInputStream.readInt());
    }

    @Override
    public void write(final DataOutputStream dataOutputStream) throws IOException, J2cProtocolException {
        writeString(dataOutputStream, getClientId());
        writeString(dataOutputStream, getServerHost());
        dataOutputStream.writeInt(getServerPort());
    }

    @Override
    public int getLength() {
        // Both encoded strings plus 4 bytes for the port. For example, if each string encodes to
        // 10 bytes, the length is 24.
        return writeStringLength(getClientId()) + writeStringLength(getServerHost()) + 4;
    }

    @Override
    public int getCode() {
        return 0x7119;
    }

    @Override
    public void validateMessage(final State previousState) throws J2cProtocolException {
        /* There is nothing that can be validated in this message. */
    }

    @Override
    public String toString() {
        // Used for log text. Null fields print as "null".
        return mClientId + " requests proxy connection to " + mServerHost + ":" + mServerPort;
    }
}
