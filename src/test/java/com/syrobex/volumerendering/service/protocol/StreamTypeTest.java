/*
 * Feeds the bytes of a connection management message first through the prefix check for encryption
 * type messages and then through the generic message reader. It asserts that the message that is
 * read still reports the connection management stream type.
 */
package com.syrobex.volumerendering.service.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.jupiter.api.Test;

class StreamTypeTest {

    @Test
    void aPeersConnectionManagementMessageKeepsItsStreamType() throws Exception {
        // stream type id 1, payload size 4, encryption type tag 0xBCDE, encryption type 1
        ChannelBuffer buffer = ChannelBuffers.wrappedBuffer(new byte[] { 0, 0, 0, 1, 0, 0, 0, 4, (byte) 0xBC, (byte) 0xDE, 0, 1 });

        // Both calls use the same buffer, so the prefix check must leave the bytes readable by the
        // message reader that follows.
        assertTrue(ConnectionSetupMessageFactory.validateEncryptionTypeMessagePrefix(buffer));
        VolumeRenderingMessage message = ProtocolUtils.readVolumeRenderingMessage(buffer);
        assertEquals(StreamType.CONNECTION_MANAGEMENT_STREAM, message.getStreamType());
    }
}
