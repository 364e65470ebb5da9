/*
 * Opens a tunnel through an HTTP proxy, then hands the channel to the wavelet proxy stage.
 * sendConnectRequest adds an HTTP response decoder in front of this handler and writes a connect
 * request aimed at the wavelet proxy port on localhost. handleMessage then checks the proxy's
 * reply, strips the HTTP-specific handlers, and replaces this handler with a
 * WaveletProxyConnectionHandler that it initialises on the same channel. Every pipeline step
 * depends on this handler being registered under PIPELINE_KEY.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.net.proxy.HttpProxyUtilities;
import com.syrobex.lib.waveletclient.ProxyConnectionParameters;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;

public class HttpProxyConnectionHandler extends ProxyConnectionHandler {

    public static final String PIPELINE_KEY = "httpProxyConnectionHandler";
    private static final String LOCALHOST = "localhost";

    private static final String HTTP_RESPONSE_DECODER = "httpResponseDecoder";
    private final String mUserAgent;

    public HttpProxyConnectionHandler(ProxyConnectionParameters inputParams, ConnectionListener connectionListener) {
        super(inputParams, connectionListener, PIPELINE_KEY);
        mUserAgent = "VRS client";
    }

    @Override
    public boolean useSsl() {
        return getProxyConnectionParameters().useSsl();
    }

    @Override
    public void sendConnectRequest(Channel channel) {
        // The decoder sits directly before this handler, so the proxy's reply arrives in
        // handleMessage as an HttpResponse.
        channel.getPipeline().addBefore(PIPELINE_KEY, HTTP_RESPONSE_DECODER, new HttpResponseDecoder());
        channel.write(ChannelBuffers.wrappedBuffer(HttpProxyUtilities.createConnectRequestMessage(LOCALHOST,
                getProxyConnectionParameters().getWaveletProxyPort(), mUserAgent, true)));
    }

    @Override
    public void handleMessage(Object message, Channel channel) throws IOException {
        checkHttpResponse(message);

        if (useSsl()) {
            // Drop the SSL layer used for the HTTP proxy before handing over
            // to the wavelet proxy handler.
            channel.getPipeline().remove("ssl");
        }
        // The HTTP decoder is removed before the swap, so bytes from the tunnel reach the next
        // handler raw instead of being parsed as HTTP.
        channel.getPipeline().remove(HTTP_RESPONSE_DECODER);
        ProxyConnectionHandler connectionHandler = new WaveletProxyConnectionHandler(getProxyConnectionParameters(),
                getConnectionListener());
        // The wavelet handler takes this handler's pipeline position before its init runs. Checked
        // security exceptions from init are wrapped in IOException.
        channel.getPipeline().replace(PIPELINE_KEY, "waveletProxyConnectionHandler", connectionHandler);
        try {
            connectionHandler.init(channel);
        }
        catch (KeyManagementException ex) {
            throw new IOException(ex);
        }
        catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
    }

    private void checkHttpResponse(Object message) throws IOException {
        String context = "VRS connection using http proxy";
        HttpResponse response = (HttpResponse) message;
        // Any status other than 200 fails; for example, a 407 reply becomes an IOException whose
        // message ends with that status text. On 200 the headers are gathered as name to all
        // values and passed to the raw-copy header check.
        if (response.getStatus().getCode() != HttpResponseStatus.OK.getCode()) {
            throw new IOException(context + ": Proxy reply: " + response.getStatus().toString());
        }
        else {
            Map<String, List<String>> httpHeaders = new HashMap<String, List<String>>();
            for (String headerName : response.headers().names()) {
                httpHeaders.put(headerName, response.headers().getAll(headerName));
            }
            HttpProxyUtilities.validateRawCopyHeader(context, httpHeaders);
        }
    }

}
