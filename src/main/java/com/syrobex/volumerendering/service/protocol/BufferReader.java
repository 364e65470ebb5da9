/*
 * Input half of a channel: a check for pending data and a call that fills a buffer.
 */
package com.syrobex.volumerendering.service.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface BufferReader {

    public boolean peek() throws IOException;

    public int read(ByteBuffer byteBuffer);

}
