/*
 * Output half of a channel, reporting whether a buffer was sent.
 */
package com.syrobex.volumerendering.service.protocol;

import java.nio.ByteBuffer;

public interface BufferWriter {

    public boolean write(ByteBuffer byteBuffer);
}
