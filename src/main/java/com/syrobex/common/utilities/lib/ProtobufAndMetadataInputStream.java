package com.syrobex.common.utilities.lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * The frame of a message on an IPC channel, as the decoders read it: the protocol and command wire
 * ids of CommandMetadata, the length of the metadata, the metadata (with the length of the message
 * body as its command length), then the body.
 */
public final class ProtobufAndMetadataInputStream {

    private ProtobufAndMetadataInputStream() {
    }

    public static InputStream stream(final ProtobufAndMetadata message) {
        // The body is the protobuf when set, else the byte string, else empty. The metadata's
        // command length is always set to the body's length, so a reader knows where the body
        // ends.
        final byte[] body = message.hasProtobuf() ? message.getProtobuf().toByteArray()
                : message.hasByteString() ? message.getByteString().toByteArray() : new byte[0];
        final byte[] metadata = message.getMetadata().toBuilder().setCommandLength(body.length).build().toByteArray();
        // 12 bytes are the three ints written first. With 20 bytes of metadata and a 100-byte
        // body, the capacity is 132 and the buffer never grows.
        final ByteArrayOutputStream frame = new ByteArrayOutputStream(12 + metadata.length + body.length);
        try (DataOutputStream out = new DataOutputStream(frame)) {
            // These are the wire ids of CommandMetadata itself, not of the body's type.
            // DataOutputStream writes each int as four big-endian bytes.
            out.writeInt(CommonStructures.CommandMetadata.getDescriptor().getFile().getOptions()
                    .getExtension(CommonStructures.protocolOptions).getProtocolWireId());
            out.writeInt(CommonStructures.CommandMetadata.getDescriptor().getOptions()
                    .getExtension(CommonStructures.commandOptions).getCommandWireId());
            out.writeInt(metadata.length);
            out.write(metadata);
            out.write(body);
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream does not fail, so this is only reached by way of
            // the checked signature.
            throw new UncheckedIOException(e);
        }
        return new ByteArrayInputStream(frame.toByteArray());
    }
}
