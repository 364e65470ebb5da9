/*
 * Fetches one series header from the server over a proxied connection by driving the state machine
 * inherited from the abstract client. The static getSeriesHeader opens and connects the proxy with
 * a read timeout, copies the proxy type actually used back into the caller's parameters, then runs
 * serviceAssociation on a new client. During that exchange createOutgoingMessage yields a connect
 * request while the state is UNCONNECTED and a disconnect once the state reaches DATA_EXCHANGE.
 * The header stored through setSeriesHeader is what getSeriesHeader returns afterwards.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.j2cprotocol.DisconnectMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.Message;
import com.syrobex.lib.j2cprotocol.State;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeader;

public class WaveletSeriesHeaderClient extends AbstractWaveletClient {

    private XmlSeriesHeader mSeriesHeader;

    public WaveletSeriesHeaderClient(ProxyClient proxyClient, String seriesId) {
        super(proxyClient, seriesId);
    }

    @Override
    public Message createOutgoingMessage() {
        // Stays null in any other state, so no message is produced for that step.
        Message outgoingMessage = null;

        if (getState() == State.UNCONNECTED) {
            trace("Sending connect request for series header");
            advanceState(null);
            outgoingMessage = createConnectRequestMessage();
        } else if (getState() == State.DATA_EXCHANGE) {
            // we were sent the series header, so we are done, close the stream
            // right away to give j2cServer a chance to free resources
            outgoingMessage = new DisconnectMessage();
        }

        return outgoingMessage;
    }

    @Override
    public void handleNextIteration() {
        // do nothing, job is already done
    }

    public void setSeriesHeader(XmlSeriesHeader seriesHeader) {
        mSeriesHeader = seriesHeader;
    }

    /**
     * Returns null until setSeriesHeader has been called with a header.
     */
    public SeriesHeader getSeriesHeader() {
        return mSeriesHeader;
    }

    /**
     * Helper method to perform the entire rendevous with j2cServer to retrieve series header and return it
     */
    public static SeriesHeader getSeriesHeader(WaveletConnectionParameters connectionParameters, String seriesId,
            int timeout) throws J2cProtocolException {
        // The read timeout is set before connect so that it already applies to the connection
        // attempt; connect may throw J2cProtocolException.
        ProxyClient proxyClient = new ProxyClient(connectionParameters);
        proxyClient.setReadTimeout(timeout);
        proxyClient.connect();
        // Propagate back the proxy type used to make connection attempt.
        connectionParameters.setProxyType(proxyClient.getConnectionParameters().getProxyType());

        WaveletSeriesHeaderClient waveletClient = new WaveletSeriesHeaderClient(proxyClient, seriesId);
        waveletClient.setDebug(AbstractWaveletClient.createIdentifiedDebug("WaveletSeriesHeaderClient"));
        waveletClient.serviceAssociation();
        // May be null if the exchange ended without a header being stored.
        SeriesHeader seriesHeader = waveletClient.getSeriesHeader();
        return seriesHeader;
    }

    public static void main(String args[]) throws J2cProtocolException {
        // Manual entry point that fetches a header for a fixed series id and prints its string
        // form.
        String seriesId = "1.3.12.2.1107.5.12.7.1113.30000005040514280550000000082";
        WaveletConnectionParameters connectionParameters =
                new WaveletConnectionParameters("clientId", false, "waveletserver.example", 5022, 80, ProxyType.NO_PROXY,
                        "test.user", "sid");
        connectionParameters.setDestinationHost("waveletserver.example");
        connectionParameters.setDestinationPort(5020);

        // A timeout of 0 is handed straight to the proxy's setReadTimeout.
        SeriesHeader seriesHeader = WaveletSeriesHeaderClient.getSeriesHeader(connectionParameters, seriesId, 0);
        System.out.println(seriesHeader);
    }
}
