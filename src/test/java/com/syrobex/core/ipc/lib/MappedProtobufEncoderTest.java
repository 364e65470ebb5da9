/*
 * Round-trips two commands through a Netty encoder and decoder on embedded channels: one carries a
 * message body and one has only metadata. Every frame the encoder emits is read from the outbound
 * side and written in order to the decoder's channel. The decoded objects must match what went in.
 */
package com.syrobex.core.ipc.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.protobuf.Descriptors.Descriptor;
import com.syrobex.common.utilities.lib.CommonStructures.AtlasVersion;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.MessageRegistry;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class MappedProtobufEncoderTest {

    @Test
    void framesThatTheEncoderWritesDecodeToTheSameMessage() {
        // The registry returns the same descriptor for any command ids and knows no loadable
        // message, so the decoder parses every body as that message type.
        final MessageRegistry registry = new MessageRegistry() {
            @Override
            public Optional<Descriptor> getDescriptorByCommandIds(int protocolWireId, int commandWireId) {
                return Optional.of(AtlasVersion.getDescriptor());
            }

            @Override
            public Optional<Descriptor> getDescriptorByLoadableMessageUuid(UUID type) {
                return Optional.empty();
            }
        };
        final CommandMetadata metadata = CommandMetadata.newBuilder(1, 0)
                .setRequest(RequestInfo.newBuilder().setCommand(UUID.randomUUID()).setDestinationService("Echo"))
                .build();
        final AtlasVersion command = AtlasVersion.newBuilder().setLabel("7.2").build();

        // Outbound messages pass through the encoder first and then through ChunkedWriteHandler,
        // which splits any chunked input it receives into separate buffers for readOutbound.
        final EmbeddedChannel out = new EmbeddedChannel(new ChunkedWriteHandler(), new MappedProtobufEncoder());
        // The cast selects the constructor that takes a message; the null stands for a command
        // without a body.
        out.writeOutbound(new ProtobufAndMetadata(metadata, command), new ProtobufAndMetadata(metadata, (AtlasVersion) null));
        final EmbeddedChannel in = new EmbeddedChannel(new MappedProtobufDecoder(registry, new Protobufs()));
        // Drains the outbound queue until readOutbound returns null, passing each frame to the
        // decoder in the order it was written.
        for (ByteBuf frame = out.readOutbound(); frame != null; frame = out.readOutbound()) {
            in.writeInbound(frame);
        }

        final ProtobufAndMetadata withBody = in.readInbound();
        final ProtobufAndMetadata withoutBody = in.readInbound();
        assertEquals(command, withBody.getProtobuf());
        assertEquals(metadata.getRequest(), withBody.getMetadata().getRequest());
        // A missing body comes back as hasProtobuf false, with the request metadata still intact.
        assertEquals(false, withoutBody.hasProtobuf());
        assertEquals(metadata.getRequest(), withoutBody.getMetadata().getRequest());
    }
}
