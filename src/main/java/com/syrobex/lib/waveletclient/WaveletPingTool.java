package com.syrobex.lib.waveletclient;

import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.j2cprotocol.DisconnectMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.logging.Debug;

/**
 * Test the viability of a particular Wavelet Server simply pinging it.
 */
public class WaveletPingTool {

    private final int mTimeout;
    private final Debug mDebug;

    public WaveletPingTool(int timeout, Debug debug) {
        mTimeout = timeout;
        mDebug = debug;
    }

    /**
     * Ping the given wavelet server. Throw exceptions if something goes wrong.
     * 
     * @param connectionParameters Server hostname/port to connect to.
     * @throws WaveletPingException If the server responds, but the response is unexpected.
     * @throws J2cProtocolException As part of normal server connection.
     */
    public void ping(WaveletConnectionParameters connectionParameters) throws WaveletPingException,
            J2cProtocolException {

        mDebug.printTrace("WaveletPingTool.ping(): pinging " + connectionParameters);

        ProxyClient proxy = new ProxyClient(connectionParameters);
        proxy.setReadTimeout(mTimeout);
        proxy.connect();
        // The UIDs are deliberately not real, so a healthy server answers with a "can't open
        // series" error, and that exact error is what proves it is alive.
        String seriesUid = "bogus.series.uid";
        String sopInstanceUid = "bogus.sop.instance.uid";
        WaveletDicomClient waveletDicom = new WaveletDicomClient(proxy, seriesUid, sopInstanceUid,
                DicomObjectSupplierListProducerFactory.create());
        // Flags the DICOM client as a test client before the association runs.
        waveletDicom.setTestClient(true);
        waveletDicom.setDebug(mDebug);
        waveletDicom.serviceAssociation();

        // A missing disconnect message counts as a failed ping, because success is judged only by
        // the error the server sends back.
        DisconnectMessage disconnectMessage = waveletDicom.getDisconnectMessage();
        if (disconnectMessage == null) {
            throw new WaveletPingException("WaveletServer returned a null message for " + seriesUid);
        }

        int msgStatus = disconnectMessage.getStatus();
        // WaveletServer returns a status=1 with a message saying it can't find this series.
        if (msgStatus != 1) {
            throw new WaveletPingException("WaveletServer returned a message status of " + msgStatus +
                    " but we expected a status of " + 1 + " for seriesUid " + seriesUid);
        }

        // Check the disconnect message is a error (we couldn't find the series), not a success
        String message = disconnectMessage.getDescription();
        // Must stay in step with the server's wording; any other text, even for status 1, fails
        // the ping.
        String expectedMessage = "Unable to open series: " + seriesUid;
        if (!message.equals(expectedMessage)) {
            throw new WaveletPingException("WaveletServer returned a message descrption of \"" + message + "\"" +
                    " but we expected the message: \"" + expectedMessage + "\"");
        }
    }
}
