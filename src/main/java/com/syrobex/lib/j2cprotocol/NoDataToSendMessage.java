package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Informs the server that the server can continue to send data via RoiDataMessages.
 *
 */
public class NoDataToSendMessage extends Message {
    @Override
    public void read(final DataInputStream dataInputStream) throws IOException, J2cProtocolException {
        /* Do nothing: a body does not exist for this message. */
    }

    @Override
    public void write(final DataOutputStream dataOutputStream) throws IOException, J2cProtocolException {
        /* Do nothing: a body does not exist for this message. */
    }

    /**
     * Zero because read and write transfer no bytes; this has to keep matching what write emits.
     */
    @Override
    public int getLength() {
        return 0;
    }

    @Override
    public int getCode() {
        // The wire code that identifies this body-less message type.
        return 0x000f;
    }
}
