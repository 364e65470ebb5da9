/*
 * Parses the received series header into an XmlSeriesHeader and passes it to whichever of two
 * client kinds owns the association. A full WaveletClient is also prepared for data transfer.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.SeriesHeaderMessage;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeader;

public class ClientSeriesHeaderMessage extends SeriesHeaderMessage {

    @Override
    public void process(Association association) throws J2cProtocolException {
        if (association instanceof WaveletClient) {
            WaveletClient waveletClient = (WaveletClient) association;
            waveletClient.setSeriesHeader(new XmlSeriesHeader(getSeriesHeader()));
            // The header is set before prepareForDataTransfer is called. A
            // WaveletSeriesHeaderClient only stores the header, and any other association type
            // ignores the message.
            waveletClient.prepareForDataTransfer();
        } else if (association instanceof WaveletSeriesHeaderClient) {
            ((WaveletSeriesHeaderClient) association).setSeriesHeader(new XmlSeriesHeader(getSeriesHeader()));
        }
    }

}
