/*
 * Builds and parses the connection setup messages sent on the connection management stream: an
 * encryption-type message, the client's connect request and the server's connect reply. Each
 * message starts with a short tag that the reader checks before decoding, throwing
 * ConnectionManagementException on a mismatch. Strings and property maps go through ProtocolUtils,
 * and version lists go as an int count followed by short pairs. A server reads a request with
 * readConnectRequest and answers it through handleConnectRequest; the client decodes the answer
 * with readConnectReply.
 */
package com.syrobex.volumerendering.service.protocol;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * Responsible for all of the Serialization/Deserialization and validation of MetaProtocolVersion protocol
 * messages.
 *
 * MetaProtocolVersion {
 *    Major Version
 *    Minor Version
 * }
 *
 *
 * ConnectReply
 * {
 *   RequestId                     id;
 *   MetaProtocolVersion           version;
 *   ProtocolSpecificProperties    serverProperties;
 * };
 *
 *
 * ConnectRequest
 * {
 *   ClientId                       id;
 *   SessionId                      sessionId;
 *   UserName                       userName;
 *   Address                        clientAddress;
 *   Vector<MetaProtocolVersion>    versions;
 *   ProtocolSpecificProperties     clientProperties;
 * };
 *
 *
 */
public class ConnectionSetupMessageFactory {

    public static final int CONNECT_REQUEST_MESSAGE_TAG = 0x0001;
    public static final int CONNECT_REPLY_MESSAGE_TAG = 0x0002;
    public static final int ENCRYPTION_TYPE_MESSAGE_TAG = 0xBCDE;
    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 0;


    /**
     * Both sides advertise empty capability maps.
     */
    private static final ImmutableMap CLIENT_CAPABILITIES = ImmutableMap.of();
    private static final ImmutableMap SERVER_CAPABILITIES = ImmutableMap.of();

    /**
     * Total wire size is a 4-byte stream id, a 4-byte size and a 4-byte body (2-byte tag plus
     * 2-byte type): 4 + 4 + 2 + 2 = 12.
     */
    public static int getEncryptionTypeMessageLength() {
        return 12;
    }

    public static VolumeRenderingMessage getEncryptionTypeMessage(boolean isSsl) {
        ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
        buffer.writeShort(ENCRYPTION_TYPE_MESSAGE_TAG);
        EncryptionTypeMessage etm = new EncryptionTypeMessage(isSsl);
        // The type goes out as a short: 1 for SSL, 0 otherwise.
        buffer.writeShort(etm.getEncryptionType());
        return new VolumeRenderingMessage(StreamType.CONNECTION_MANAGEMENT_STREAM, buffer);
    }

    public static boolean isSslEncryptionTypeMessage(ChannelBuffer buffer) throws ConnectionManagementException {

        // Read unsigned because 0xBCDE is above the signed short range; readShort would give a
        // negative value that never equals the tag.
        int messageTag = buffer.readUnsignedShort();
        if (messageTag != ENCRYPTION_TYPE_MESSAGE_TAG) {
            throw new ConnectionManagementException("Unexpected message tag: " + messageTag + " for EncryptionType message");
        }
        // Any type value other than 1 reads as not SSL.
        return (new EncryptionTypeMessage(buffer.readShort())).isSsl();
    }

    public static VolumeRenderingMessage getConnectRequest(String clientId, String sessionId, String userName,
        String clientAddress) throws UnsupportedEncodingException {

        ConnectRequest cr = new ConnectRequest(clientId, sessionId, userName, clientAddress, getSupportedProtocolVersions(),
            CLIENT_CAPABILITIES);
        return serializeConnectRequest(cr);
    }

    /**
     * Writes an int count, then a major/minor short pair per version; version 1.0 alone becomes
     * the bytes 00 00 00 01 00 01 00 00.
     */
    public static void writeSupportedMetaVersions(ChannelBuffer buffer) {
        ImmutableList<MetaProtocolVersion> versions = getSupportedProtocolVersions();
        buffer.writeInt(versions.size());
        for (MetaProtocolVersion metaProtocolVersion : versions) {
            buffer.writeShort(metaProtocolVersion.getMajorVersion());
            buffer.writeShort(metaProtocolVersion.getMinorVersion());
        }
    }

    public static ImmutableList<MetaProtocolVersion> getSupportedProtocolVersions() {

        MetaProtocolVersion version = new MetaProtocolVersion(MAJOR_VERSION, MINOR_VERSION);
        return ImmutableList.of(version);
    }

    public static ImmutableList<MetaProtocolVersion> readSupportedMetaVersions(ChannelBuffer buffer) {
        // A count of zero or less gives an empty list; otherwise that many pairs must be readable
        // or the buffer throws.
        int size = buffer.readInt();
        List<MetaProtocolVersion> versions = new ArrayList<MetaProtocolVersion>();
        for (int i = 0; i < size; i++) {
            short majorVersion = buffer.readShort();
            short minorVersion = buffer.readShort();
            MetaProtocolVersion protVersion = new MetaProtocolVersion(majorVersion, minorVersion);
            versions.add(protVersion);
        }
        return ImmutableList.copyOf(versions);
    }

    /**
     * Field order must match readConnectRequest. The version list written comes from
     * getSupportedProtocolVersions, not from cr.
     */
    private static VolumeRenderingMessage serializeConnectRequest(ConnectRequest cr) throws UnsupportedEncodingException {
        ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();

        buffer.writeShort(CONNECT_REQUEST_MESSAGE_TAG);
        ProtocolUtils.writeString(buffer, cr.getClientId());
        ProtocolUtils.writeString(buffer, cr.getSessionId());
        ProtocolUtils.writeString(buffer, cr.getUserName());
        ProtocolUtils.writeString(buffer, cr.getClientAddress());
        writeSupportedMetaVersions(buffer);
        ProtocolUtils.writePropertiesMap(buffer, cr.getClientCapabilities());
        return new VolumeRenderingMessage(StreamType.CONNECTION_MANAGEMENT_STREAM, buffer);
    }

    public static ConnectRequest readConnectRequest(ChannelBuffer buffer) throws ConnectionManagementException,
        UnsupportedEncodingException {
        // Signed readShort works here because the request tag, 1, fits in a signed short.
        short messageTag = buffer.readShort();
        if (messageTag != CONNECT_REQUEST_MESSAGE_TAG) {
            throw new ConnectionManagementException("Unexpected message tag: " + messageTag + " for ConnectRequest message");
        }

        String clientId = ProtocolUtils.readString(buffer);
        String sessionId = ProtocolUtils.readString(buffer);
        String userName = ProtocolUtils.readString(buffer);
        String clientAddress = ProtocolUtils.readString(buffer);
        ImmutableList<MetaProtocolVersion> metaProtocolVersions = readSupportedMetaVersions(buffer);
        ImmutableMap clientCapabilities = ProtocolUtils.readPropertiesMap(buffer);

        return new ConnectRequest(clientId, sessionId, userName, clientAddress, metaProtocolVersions, clientCapabilities);
    }

    public static VolumeRenderingMessage serializeConnectReply(ConnectReply cr) throws UnsupportedEncodingException {
        ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();

        buffer.writeShort(CONNECT_REPLY_MESSAGE_TAG);
        // The connection id travels in its string form.
        ProtocolUtils.writeString(buffer, cr.getConnectionId().toString());
        buffer.writeShort(cr.getMajorVersion());
        buffer.writeShort(cr.getMinorVersion());
        ProtocolUtils.writePropertiesMap(buffer, cr.getServerCapabilities());
        return new VolumeRenderingMessage(StreamType.CONNECTION_MANAGEMENT_STREAM, buffer);
    }

    public static ConnectReply readConnectReply(ChannelBuffer buffer) throws ConnectionManagementException,
        UnsupportedEncodingException {

        short messageTag = buffer.readShort();
        if (messageTag != CONNECT_REPLY_MESSAGE_TAG) {
            throw new ConnectionManagementException("Unexpected message tag: " + messageTag + " for ConnectReply message");
        }

        // UUID.fromString rejects malformed text with IllegalArgumentException.
        UUID connectId = UUID.fromString(ProtocolUtils.readString(buffer));
        short major = buffer.readShort();
        short minor = buffer.readShort();
        ImmutableMap serverCapabilities = ProtocolUtils.readPropertiesMap(buffer);

        return new ConnectReply(connectId, major, minor, serverCapabilities);
    }

    /**
     * Picks the first offered version whose major equals MAJOR_VERSION and replies with that
     * major, minor 0, the given id and empty server capabilities; offered minor versions are not
     * consulted. For offers 2.3 then 1.5 the reply carries 1.0. With no match, or an empty list,
     * it throws with the request's text.
     */
    public static VolumeRenderingMessage handleConnectRequest(ConnectRequest cr, UUID connectID)
        throws ConnectionManagementException, UnsupportedEncodingException {
        for (MetaProtocolVersion mpv : (List<MetaProtocolVersion>)cr.getMetaProtocolVersions()) {
            int majorVersion = mpv.getMajorVersion();
            if (majorVersion == MAJOR_VERSION) {
                ConnectReply reply = new ConnectReply(connectID, majorVersion, 0, SERVER_CAPABILITIES);
                return serializeConnectReply(reply);
            }
        }

        throw new ConnectionManagementException("Cannot accept connect request: " + cr);
    }

    /**
     * This method validates the first 10 bytes of the EncryptionTypeMessage
     *
     * EncryptionTypeMessage prefix is as follows with all the values unsigned byte
     *      bytes 0-3: stream type id of the connection management stream
     *      bytes 4-7: message size (4)
     *      bytes 8-9: message tag 0xBCDE
     */
    public static boolean validateEncryptionTypeMessagePrefix(ChannelBuffer buffer) {
        // Compares against the expected 10 bytes using absolute reads, so the reader index is
        // unchanged. Only readable bytes are checked: a buffer holding fewer than 10 bytes passes
        // when those match, and an empty buffer passes.
        int[] prefix = getEncryptionTypeMessagePrefix();
        for (int i = 0; i < Math.min(10, buffer.readableBytes()); i++) {
            int val = buffer.getUnsignedByte(buffer.readerIndex() + i);
            if (val != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the expected prefix by encoding it the same way (stream id, size 4, tag) and reading
     * it back as 10 unsigned bytes.
     */
    private static int[] getEncryptionTypeMessagePrefix() {
        ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
        buffer.writeInt(StreamType.CONNECTION_MANAGEMENT_STREAM.getStreamTypeId());
        buffer.writeInt(4);
        buffer.writeShort(ENCRYPTION_TYPE_MESSAGE_TAG);
        int[] prefix = new int[10];
        for (int i = 0; i < prefix.length; i++) {
            prefix[i] = buffer.readUnsignedByte();
        }
        return prefix;
    }
}
