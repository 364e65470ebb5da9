package com.syrobex.common.utilities.lib;

import com.google.common.base.Preconditions;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

/**
 * A message as it travels between applications: its metadata, and its body either decoded as a
 * protobuf, or still encoded as bytes, or absent.
 */
public class ProtobufAndMetadata {

    private final CommonStructures.CommandMetadata mMetadata;
    private final Message mProtobuf;
    private final ByteString mByteString;

    public ProtobufAndMetadata(final CommonStructures.CommandMetadata metadata, final Message protobuf) {
        // Each constructor sets one body form, so at most one of protobuf and byte string is
        // non-null. A null body leaves neither set.
        this(metadata, protobuf, null);
    }

    public ProtobufAndMetadata(final CommonStructures.CommandMetadata metadata, final ByteString byteString) {
        this(metadata, null, byteString);
    }

    private ProtobufAndMetadata(final CommonStructures.CommandMetadata metadata, final Message protobuf,
            final ByteString byteString) {
        // The metadata is required. The body is optional.
        mMetadata = Preconditions.checkNotNull(metadata);
        mProtobuf = protobuf;
        mByteString = byteString;
    }

    public CommonStructures.CommandMetadata getMetadata() {
        return mMetadata;
    }

    public boolean hasProtobuf() {
        return mProtobuf != null;
    }

    /**
     * The decoded body, or null.
     */
    public Message getProtobuf() {
        return mProtobuf;
    }

    public boolean hasByteString() {
        return mByteString != null;
    }

    /**
     * The encoded body, or null.
     */
    public ByteString getByteString() {
        return mByteString;
    }
}
