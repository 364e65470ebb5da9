/*
 * Splits a byte stream into ProtobufAndMetadata frames. Each frame holds a protocol ID and command
 * ID, both ints that must equal those declared on CommandMetadata, then a positive metadata
 * length, the CommandMetadata bytes, and commandLength bytes of message kept as a raw ByteString.
 * As a ReplayingDecoder it checkpoints after each field, so a partial frame resumes at the step it
 * reached. mMetadataLength and mMetadata carry the partial frame between calls. A frame whose
 * command length is not positive is emitted with a null message.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.inject.Inject;
import com.google.protobuf.ByteString;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ReplayingDecoder;

import java.io.InputStream;
import java.util.List;

public class MappedMetadataOnlyDecoder extends ReplayingDecoder<MappedMetadataOnlyDecoder.Steps> {

    /**
     * Both expected wire IDs are read once from the protobuf options declared for CommandMetadata.
     */
    private final int mExpectedMetadataProtocolId;
    private final int mExpectedMetadataCommandId;
    private int mMetadataLength;
    private CommandMetadata mMetadata;

    /**
     * Message means the metadata is parsed and the decoder is waiting for the command bytes.
     */
    enum Steps {
        Init, MetadataProtocolId, MetadataCommandId, MetadataLength, Metadata, Message
    }

    @Inject
    MappedMetadataOnlyDecoder() {
        super(Steps.Init);
        mExpectedMetadataProtocolId = CommandMetadata.getDescriptor().getFile()
                .getOptions().getExtension(CommonStructures.protocolOptions).getProtocolWireId();
        mExpectedMetadataCommandId = CommandMetadata.getDescriptor().getOptions()
                .getExtension(CommonStructures.commandOptions).getCommandWireId();
        // Starts with the sentinel values: length -1, no metadata.
        init();
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf byteBuffer, List<Object> out) throws Exception {
        // Cases deliberately fall through with no break, so a frame that is fully buffered is
        // decoded in one call.
        switch (state()) {
            case Init:
                init();
                checkpoint(Steps.MetadataProtocolId);
            case MetadataProtocolId:
                // If fewer than four bytes are readable, ReplayingDecoder rewinds to the last
                // checkpoint and calls decode again once more data arrives.
                final int metadataProtocolId = byteBuffer.readInt();
                // A mismatch throws IllegalArgumentException before the checkpoint, so the state
                // stays at this step.
                checkArgument(metadataProtocolId == mExpectedMetadataProtocolId,
                        "Expected metadata protocol ID is %s but retrieved "
                        + "value was %s", mExpectedMetadataProtocolId, metadataProtocolId);
                checkpoint(Steps.MetadataCommandId);
            case MetadataCommandId:
                final int metadataCommandId = byteBuffer.readInt();
                checkArgument(metadataCommandId == mExpectedMetadataCommandId, "Expected metadata command ID "
                        + "is %s but retrieved value was %s", mExpectedMetadataCommandId, metadataCommandId);
                checkpoint(Steps.MetadataLength);
            case MetadataLength:
                mMetadataLength = byteBuffer.readInt();
                // Rejects zero and negative lengths, including the -1 sentinel.
                checkArgument(mMetadataLength > 0, "Expected metadata length to be positive but was %s",
                        mMetadataLength);
                checkpoint(Steps.Metadata);
            case Metadata:
                // Returns without consuming anything, so this step runs again later. For example,
                // with a length of 40 and 25 bytes readable it waits.
                if (byteBuffer.readableBytes() < mMetadataLength) {
                    return;
                }
                // The stream is limited to mMetadataLength bytes, so parsing stops at the metadata
                // and leaves the message bytes unread.
                try (InputStream byteBufInputStream = new ByteBufInputStream(byteBuffer, mMetadataLength)) {
                    mMetadata = CommandMetadata.parseFrom(byteBufInputStream);
                }
                // A metadata-only frame ends here and the next call starts at Init.
                if (mMetadata.getCommandLength() <= 0) {
                    messageDecoded(out, null);
                    return;
                }
                checkpoint(Steps.Message);
            case Message:
                break;
            default:
                throw new IllegalStateException("Unreachable");
        }

        // Same wait-and-retry as the metadata step, now for the command bytes.
        if (byteBuffer.readableBytes() < mMetadata.getCommandLength()) {
            return;
        }
        ByteString message;
        // ByteString.readFrom reads to the end of the stream, which the length limit places
        // exactly at the end of the message.
        try (InputStream byteBufInputStream = new ByteBufInputStream(byteBuffer, mMetadata.getCommandLength())) {
            message = ByteString.readFrom(byteBufInputStream);
        }
        messageDecoded(out, message);
    }

    private void messageDecoded(List<Object> out, ByteString message) {
        // Resets to Init before emitting; init then clears the per-frame fields when the next
        // frame begins.
        checkpoint(Steps.Init);
        out.add(new ProtobufAndMetadata(mMetadata, message));
    }

    private void init() {
        mMetadataLength = -1;
        mMetadata = null;
    }
}
