/*
 * Marks the end of a data request. As soon as this message is read from the input, the client is
 * told that all requested data has arrived. Nothing further happens in process.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.NoDataToSendMessage;

public class ClientNoDataToSendMessage extends NoDataToSendMessage {

    @Override
    public void updateAssociationOnInput(Association association) throws J2cProtocolException {
        WaveletClient client = (WaveletClient) association;
        client.allRequestedDataReceived();
    }

}
