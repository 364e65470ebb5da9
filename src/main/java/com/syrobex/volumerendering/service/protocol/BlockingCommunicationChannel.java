/*
 * Contract for a blocking byte channel: peek checks for pending input, read fills a buffer and
 * write sends one.
 */
package com.syrobex.volumerendering.service.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface BlockingCommunicationChannel {

    public boolean peek() throws IOException;

    public int read(ByteBuffer byteBuffer) throws IOException;

    public boolean write(ByteBuffer byteBuffer) throws IOException;
}
