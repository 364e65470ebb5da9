/*
 * Receives the server's series reply and ignores it on the client: process returns without
 * touching the association.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.SeriesReplyMessage;

public class ClientSeriesReplyMessage extends SeriesReplyMessage {

    @Override
    public void process(Association association) throws J2cProtocolException {
        // Intentionally does nothing on the client side.
    }

}
