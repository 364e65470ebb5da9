/*
 * Decodes a byte stream into ProtobufAndMetadata objects, one frame at a time, as a
 * ReplayingDecoder state machine whose Steps follow the frame layout: a protocol ID int, a command
 * ID int, a metadata length int, that many bytes of CommandMetadata, then getCommandLength() bytes
 * of payload. Each checkpoint records the step reached, so a read that runs out of bytes resumes
 * from that step on the next call. The payload is gathered across calls into its own buffer, then
 * parsed as the type the registry maps to the metadata's wire IDs.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.NonRegisteredMessage;
import com.syrobex.common.utilities.lib.MessageRegistry;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ThisApplication;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ReplayingDecoder;

import java.io.InputStream;
import java.util.List;

/**
 * A class to a support decoding of a frame -of a section of a stream representing a contiguous chunk of data- into a
 * {@linkplain ProtobufAndMetadata ProtobufAndMetadata object}. The only way to build an object of this class is through
 * Guice, by auto-injection.
 */
public class MappedProtobufDecoder extends ReplayingDecoder<MappedProtobufDecoder.Steps> {

    enum Steps {
        Init,
        MetadataProtocolId,
        MetadataCommandId,
        MetadataLength,
        Metadata,
        Message
    }

    private final Protobufs mProtobufs;
    private final MessageRegistry mMessageRegistry;
    /**
     * Both expected IDs come from the protobuf options declared on CommandMetadata, so every frame
     * header must carry the wire IDs of the metadata type itself.
     */
    private final int mExpectedMetadataProtocolId;
    private final int mExpectedMetadataCommandId;
    private int mMetadataLength;
    private CommandMetadata mMetadata;
    private ByteBuf mMessageBuffer;

    /**
     * @param messageRegistry
     *            a {@link MessageRegistry} containing all the protobuf-based messages
     * @param protobufs
     *            common procedures for protobuf entities
     */
    @Inject
    MappedProtobufDecoder(@ThisApplication MessageRegistry messageRegistry, Protobufs protobufs) {
        super(Steps.Init);
        mProtobufs = checkNotNull(protobufs);
        mMessageRegistry = checkNotNull(messageRegistry);
        mExpectedMetadataProtocolId = CommandMetadata.getDescriptor().getFile().getOptions()
                .getExtension(CommonStructures.protocolOptions).getProtocolWireId();
        mExpectedMetadataCommandId = CommandMetadata.getDescriptor().getOptions()
                .getExtension(CommonStructures.commandOptions).getCommandWireId();

        init();
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf buffer, List<Object> out) throws Exception {

        switch (state()) {
            // The cases fall through on purpose: a fresh frame runs every step in one call, while
            // a resumed one enters at its checkpoint.
            case Init:
                init();
                checkpoint(Steps.MetadataProtocolId);
            case MetadataProtocolId:
                int metadataProtocolId = buffer.readInt();
                // A header with other IDs throws IllegalArgumentException here instead of being
                // read as metadata.
                checkArgument(metadataProtocolId == mExpectedMetadataProtocolId,
                        "Expected metadata protocol ID is %s but retrieved value was %s", mExpectedMetadataProtocolId,
                        metadataProtocolId);
                checkpoint(Steps.MetadataCommandId);
            case MetadataCommandId:
                int metadataCommandId = buffer.readInt();
                checkArgument(metadataCommandId == mExpectedMetadataCommandId,
                        "Expected metadata command ID is %s but retrieved value was %s", mExpectedMetadataCommandId,
                        metadataCommandId);
                checkpoint(Steps.MetadataLength);
            case MetadataLength:
                mMetadataLength = buffer.readInt();
                checkArgument(mMetadataLength > 0, "Expected metadata length to be positive but was %s",
                        mMetadataLength);
                checkpoint(Steps.Metadata);
            case Metadata:
                ByteBuf metadata = buffer.readBytes(mMetadataLength);
                try (InputStream is = new ByteBufInputStream(metadata)) {
                    // mMetadata stays set until the next frame's init, because the Message step
                    // and newDefaultInstance still read it.
                    mMetadata = CommandMetadata.parseFrom(is);
                } finally {
                    metadata.release();
                }

                int commandLength = mMetadata.getCommandLength();
                // A frame with a zero or negative payload length is emitted at once with a null
                // message, and the Message step is skipped.
                if (commandLength <= 0) {
                    messageDecoded(out, null);

                    return;
                }

                // Sized to exactly commandLength, so writableBytes() tracks how many payload bytes
                // are still missing.
                mMessageBuffer = Unpooled.buffer(commandLength);
                checkpoint(Steps.Message);
            case Message:
                break;
            default:
                throw new IllegalStateException("Unreachable");
        }

        // Takes the bytes actually received, from the buffer's indices, capped at the remaining
        // space; e.g. commandLength 10 with 4 bytes arrived copies 4 and leaves 6 writable, and
        // the next call copies at most 6, leaving any further bytes for the next frame.
        int readableBytes = Math.min(mMessageBuffer.writableBytes(), buffer.writerIndex() - buffer.readerIndex());
        mMessageBuffer.writeBytes(buffer, readableBytes);

        // Payload still incomplete: the state stays at Message, so the next call keeps filling the
        // same buffer.
        if (mMessageBuffer.isWritable()) {
            return;
        }

        Message message;

        try (InputStream is = new ByteBufInputStream(mMessageBuffer)) {
            message = newDefaultInstance().newBuilderForType().mergeFrom(is).build();
        } finally {
            // Released even when parsing fails; initMessageBuffer later checks refCnt, so this
            // buffer is not released twice.
            mMessageBuffer.release();
        }

        messageDecoded(out, message);
    }

    /**
     * Signals the end of the decoding.
     * 
     * @param out
     *            a {@link List} collecting the decoded data
     * @param message
     *            the message decoded, or <code>null</code> if no payload was available
     */
    private void messageDecoded(List<Object> out, Message message) {
        // Resetting to Init before emitting makes the next call start a new frame, with init
        // clearing this frame's fields.
        checkpoint(Steps.Init);
        out.add(new ProtobufAndMetadata(mMetadata, message));
    }

    /**
     * Initializes this object.
     */
    private void init() {
        mMetadataLength = -1;
        mMetadata = null;
        initMessageBuffer();
    }

    /**
     * Returns an instance of the message contained in the frame as default.
     */
    private Message newDefaultInstance() {
        Descriptor command = mMessageRegistry
                .getDescriptorByCommandIds(mMetadata.getProtocolWireId(), mMetadata.getCommandWireId()).orElse(null);
        if (command == null) {
            // An ID pair the registry does not know still yields a message: the payload is parsed
            // as a NonRegisteredMessage.
            return NonRegisteredMessage.getDefaultInstance();
        } else {
            return mProtobufs.getDefaultInstance(command);
        }
    }

    /**
     * Initializes the byte buffer for collecting the command data.
     */
    private void initMessageBuffer() {
        if (mMessageBuffer == null) {
            return;
        }

        if (mMessageBuffer.refCnt() > 0) {
            mMessageBuffer.release(mMessageBuffer.refCnt());
        }

        mMessageBuffer = null;
    }
}
