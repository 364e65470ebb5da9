package com.syrobex.core.db.messaging.lib;

import com.google.protobuf.ByteString;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.CommandType;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.CommonStructures.StreamControl;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.core.db.lib.ResultSetReader;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageState;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.UUID;

public class ResultSetReaders {

  public static class MessageReader extends ResultSetReader<MessageReader> {

    private static final String ID                   = "id";                 // BIGINT           => BigInteger
    private static final String COMMAND_ID           = "command_id";         // UUID             => UUID
    private static final String SOURCE_ID            = "source_id";          // UUID             => UUID
    private static final String DEST_APP_ID          = "dest_app_id";        // UUID             => UUID
    private static final String DEST_SERVICE_NAME    = "dest_service_name";  // VARCHAR          => ""
    private static final String SENDER_STATE         = "sender_state";       // Integer          => MessageState
    private static final String RECEIVER_STATE       = "receiver_state";     // Integer          => MessageState
    private static final String CREATE_TIME          = "create_time";        // TIMESTAMP (Tz)   => Instant
    private static final String TRANSMIT_TIME        = "transmit_time";      // TIMESTAMP (Tz)   => Instant
    private static final String COMMAND_WIRE_ID      = "command_wire_id";    // Integer          => 0
    private static final String PROTOCOL_WIRE_ID     = "protocol_wire_id";   // Integer          => 0
    private static final String COMMAND_TYPE         = "command_type";       // Integer          => CommandType
    private static final String MESSAGE              = "message";            // BYTEA            => byte[]
    private static final String MESSAGE_LENGTH       = "message_length";     // Integer          => 0

    /**
     * Columns of aggregate queries; only present in result sets that select them, not in plain
     * message rows.
     */
    private static final String OLDEST = "oldest";                           // TIMESTAMP
    private static final String MOST_RECENT = "most_recent";                 // TIMESTAMP
    private static final String COUNT = "count";

    MessageReader(ResultSet resultSet) {
      super(resultSet);
    }

    public BigInteger getId() throws SQLException {
      // BIGINT is read as BigDecimal and converted, so values are not limited to the long range; a
      // NULL id would throw NullPointerException here.
      return getResultSet().getBigDecimal(ID).toBigInteger();
    }

    /**
     * Get the command_id from the resultset
     */
    @SuppressWarnings("unused")
    public UUID getPublicUuid() throws SQLException {
      return getUuid(COMMAND_ID);
    }

    /**
     * Get the source_id from the resultset
     */
    public UUID getSourceUuid() throws SQLException {
      return getUuid(SOURCE_ID);
    }

    /**
     * Get the dest_app_id from the resultset
     */
    @SuppressWarnings("WeakerAccess")
    public UUID getDestinationApplicationUuid() throws SQLException {
      return getUuid(DEST_APP_ID);
    }

    /**
     * Get the dest_service_name from the resultset
     */
    public String getDestinationServiceName() throws SQLException {
      return getResultSet().getString(DEST_SERVICE_NAME);
    }

    /**
     * Get the sender_state from the resultset
     */
    @SuppressWarnings("unused")
    public MessageState getSenderState() throws SQLException {
      // The stored integer is mapped through MessageState.lookup; a value it does not know is
      // handled by lookup, not here.
      return MessageState.lookup(getResultSet().getInt(SENDER_STATE));
    }

    /**
     * Get the receiver_state from the resultset
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public MessageState getReceiverState() throws SQLException {
      return MessageState.lookup(getResultSet().getInt(RECEIVER_STATE));
    }

    /**
     * Get the create_time from the resultset
     */
    @SuppressWarnings("SameParameterValue")
    public Instant getCreateTime() throws SQLException {
      return getInstant(CREATE_TIME);
    }

    /**
     * Get the transmit_time from the resultset
     */
    @SuppressWarnings("unused")
    public Instant getTransmitTime() throws SQLException {
      return getInstant(TRANSMIT_TIME);
    }

    /**
     * Get the command_wire_id from the resultset
     */
    public int getCommandWireId() throws SQLException {
      return getResultSet().getInt(COMMAND_WIRE_ID);
    }

    /**
     * Get the protocol_wire_id from the resultset
     */
    public int getProtocolWireId() throws SQLException {
      return getResultSet().getInt(PROTOCOL_WIRE_ID);
    }

    /**
     * Get the command_type from the resultset
     */
    public CommandType getCommandType() throws SQLException {
      // Maps the stored integer to the protobuf enum; for an unknown number valueOf returns null
      // rather than throwing.
      return CommandType.valueOf(getResultSet().getInt(COMMAND_TYPE));
    }

    public byte[] getMessage() throws SQLException {
      // Returns null for a NULL column, which would make ByteString.copyFrom fail in
      // asByteStringAndMetadata.
      return getResultSet().getBytes(MESSAGE);
    }

    /**
     * Get the message_length from the resultset
     */
    public int getMessageLength() throws SQLException {
      // getInt returns 0 for a NULL column, so a missing length reads as zero.
      return getResultSet().getInt(MESSAGE_LENGTH);
    }

    public int getCount() throws SQLException {
      return getResultSet().getInt(COUNT);
    }

    public Instant getOldest() throws SQLException {
      return getInstant(OLDEST);
    }

    public Instant getMostRecent() throws SQLException {
      return getInstant(MOST_RECENT);
    }

    /**
     * Get a ProtobufAndMetadata object from the resultset.
     *
     * @return a ProtobufAndMetadata object based on the resultset.
     * @throws SQLException if an error occurred reading the resultset.
     */
    public ProtobufAndMetadata asByteStringAndMetadata() throws SQLException {
      // Copies the bytes into an immutable ByteString so later changes to the array cannot affect
      // the message.
      return new ProtobufAndMetadata(asMetadata(), ByteString.copyFrom(getMessage()));
    }

    /**
     * Get an metadata for this message.
     *
     * @return an metadata object based on the resultset.
     * @throws SQLException if an error occurred reading the resultset.
     */
    public CommandMetadata asMetadata() throws SQLException {
      //this is a bit odd, but we fabricate a "pending request"
      RequestInfo requestInfo = RequestInfo.newBuilder()
        .setDestinationService(getDestinationServiceName())
        .setType(getCommandType())
        .setStreamControl(StreamControl.start)
        .setSourceApplication(getSourceUuid())
        .setDestinationApplication(getDestinationApplicationUuid())
        .setCommand(getPublicUuid())
        .build();
      // Metadata version arguments are fixed at 1 and 0 for every message read from the bus; the
      // stored wire ids and length fill the rest.
      return CommandMetadata.newBuilder(1, 0)
        .setCommandWireId(getCommandWireId())
        .setProtocolWireId(getProtocolWireId())
        .setRequest(requestInfo)
        .setCommandLength(getMessageLength())
        .build();
    }

  }

}
