/*
 * Performs a proxy handshake on a Netty channel. sendConnectRequest puts a length-field frame
 * decoder ahead of this handler and writes a request carrying the client id and the destination
 * host and port. The reply reaches handleMessage as one framed buffer. There its code and status
 * are checked, the decoder is removed and this handler is replaced by a ConnectionRequestHandler,
 * which carries on over the same channel. A wrong code or a rejection becomes an IOException, and
 * this leg never uses SSL.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.ProxyReplyMessage;
import com.syrobex.lib.j2cprotocol.ProxyRequestMessage;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.ProxyConnectionParameters;

import java.io.DataOutputStream;
import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferOutputStream;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

public class WaveletProxyConnectionHandler extends ProxyConnectionHandler{

    public static final String PIPELINE_KEY = "waveletProxyConnectionHandler";

    private static final String LENGTH_FIELD_DECODER = "lengthFieldDecoder";

    /**
     * Read from a default ProxyReplyMessage so the expected code follows that class.
     */
    private static final int PROXY_REPLY_MESSAGE_CODE = new ProxyReplyMessage().getCode();

    public WaveletProxyConnectionHandler(ProxyConnectionParameters connectionParameters, ConnectionListener connectionListener) {
        super(connectionParameters, connectionListener, PIPELINE_KEY);
    }

    @Override
    public boolean useSsl() {
        return false;
    }

    @Override
    public void sendConnectRequest(Channel channel) throws IOException {
        // reply frames: at most 1024 bytes, 2-byte length field at offset 4
        channel.getPipeline().addBefore(PIPELINE_KEY, LENGTH_FIELD_DECODER, new LengthFieldBasedFrameDecoder(1024, 4, 2));

        ProxyConnectionParameters connectionParameters = getProxyConnectionParameters();

        ProxyRequestMessage proxyRequest = new ProxyRequestMessage(
                connectionParameters.getClientId(),
                connectionParameters.getDestinationHost(),
                connectionParameters.getDestinationPort()
        );
        // Written without waiting for the write to finish; the reply arrives later in
        // handleMessage.
        channel.write(serializeProxyRequest(proxyRequest));
    }

    private ChannelBuffer serializeProxyRequest(ProxyRequestMessage proxyRequest) throws IOException {
        ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
        ChannelBufferOutputStream channelBufferOutputStream = new ChannelBufferOutputStream(buffer);
        DataOutputStream dataOutputStream = new DataOutputStream(channelBufferOutputStream);

        try {
            // Code and body go through the same stream into one buffer, so the 2-byte code comes
            // before the message body.
            channelBufferOutputStream.writeShort(proxyRequest.getCode());

            proxyRequest.write(dataOutputStream);
            return buffer;

        } catch (J2cProtocolException e) {
            throw new IOException("Cannot send ProxyRequestMessage.", e);
        }
    }

    @Override
    public void handleMessage(Object message, Channel channel) throws IOException {
        ChannelBuffer buffer = (ChannelBuffer)message;
        ProxyReplyMessage proxyReply = readProxyReplyMessage(buffer);

        // Checked before the pipeline is reset, so a rejected request throws and leaves the
        // pipeline as it was.
        checkProxyReplyStatus(proxyReply);
        DebugManager.getDefault().printTrace("Got ProxyReplyMessage: " + proxyReply);

        resetPipelineForConnectRequest(channel);
    }

    private void checkProxyReplyStatus(ProxyReplyMessage proxyReply) throws IOException {
        // status 1 means the proxy accepted the request
        if (proxyReply.getStatus() != 1) {
            throw new IOException("Proxy request rejected: " + proxyReply.getDescription() +
                    ", destination host: " + getProxyConnectionParameters().getDestinationHost() +
                    ", destination port: " + getProxyConnectionParameters().getDestinationPort()
            );
        }
    }

    private void resetPipelineForConnectRequest(Channel channel) {
        // The decoder goes first because traffic after the handshake is not framed this way.
        channel.getPipeline().remove(LENGTH_FIELD_DECODER);
        ConnectionRequestHandler connectionRequestHandler = new ConnectionRequestHandler(getProxyConnectionParameters(), getConnectionListener());
        channel.getPipeline().replace(PIPELINE_KEY, "connectionRequestHandler", connectionRequestHandler);
        // init runs after replace, so the new handler is already in the pipeline when it starts.
        connectionRequestHandler.init(channel);
    }

    private ProxyReplyMessage readProxyReplyMessage(ChannelBuffer input) throws IOException {
        int code = input.readUnsignedShort();
        if (code != PROXY_REPLY_MESSAGE_CODE) {
            throw new IOException("Unexpected code for ProxyReplyMessage: " + code + ", expected " + PROXY_REPLY_MESSAGE_CODE);
        }
        int status = input.readUnsignedShort();
        int length = input.readUnsignedShort();
        byte[] bytes = new byte[length];
        input.readBytes(bytes);
        // Decoded with the platform default charset.
        String description = new String(bytes);
        return new ProxyReplyMessage(status, description);
    }
}
