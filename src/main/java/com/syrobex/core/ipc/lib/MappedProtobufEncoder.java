package com.syrobex.core.ipc.lib;

import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.ProtobufAndMetadataInputStream;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;
import io.netty.handler.stream.ChunkedStream;

import java.util.List;

/**
 * An encoder from a {@linkplain ProtobufAndMetadata ProtobufAndMetadata object} -that represents a protobuf-based
 * message with its own metadata- into a chunked stream of bytes. The only way to build an object of this class is
 * through Guice, by auto-injection.
 */
public class MappedProtobufEncoder extends MessageToMessageEncoder<ProtobufAndMetadata> {

    @Inject
    MappedProtobufEncoder() {}

    @Override
    protected void encode(ChannelHandlerContext ctx, ProtobufAndMetadata msg, List<Object> out) {
        // The ChunkedStream is written as bytes only by a ChunkedWriteHandler placed further along
        // the outbound pipeline.
        out.add(new ChunkedStream(ProtobufAndMetadataInputStream.stream(msg)));
    }
}
