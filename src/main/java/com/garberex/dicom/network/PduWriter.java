/*
 * Sends PDU messages: the formatter chosen by the message type fills one reused buffer, which is
 * then written to the stream.
 */
package com.garberex.dicom.network;

import java.io.IOException;
import java.io.OutputStream;

class PduWriter {

    private OutputStream stream;

    private PduBuffer buffer;

    public PduWriter(OutputStream stream) {
        buffer = new PduBuffer();
        this.stream = stream;
    }

    public void write(PduMessage msg) throws IOException, PduException {
        // Formatting happens before any byte is written, so a formatting failure sends nothing.
        PduFormatters.getFormatter(msg.getType()).write(msg, buffer);
        buffer.write(stream);
    }
}
