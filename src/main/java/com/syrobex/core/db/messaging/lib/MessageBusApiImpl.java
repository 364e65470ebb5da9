/*
 * Stores bus messages as rows of the PostgreSQL table message_list, each with a sender_state and a
 * receiver_state, and moves them between states through fixed SQL statements. Outgoing rows start
 * with sender_state 1 and incoming rows with receiver_state 1; later calls claim, mark, reset,
 * report on and finally delete them, by internal id or by command_id. Eight statements are
 * prepared once in prepare() and kept in fields for reuse, while the rest are prepared per call,
 * and statements behind a returned reader are left open for that reader. Callers must run
 * prepare() before the poll, poll-check, report and in-transit reset methods, and can wake
 * listeners through pg_notify on two named channels.
 */
package com.syrobex.core.db.messaging.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.core.db.lib.AnnotatedConnection;
import com.syrobex.core.db.lib.JdbcHelperFactory;
import com.syrobex.core.db.lib.PostgresDatabaseApiAdapter;
import com.syrobex.core.db.lib.PostgresHelper;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusApi;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageQueueReportValues;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageQueueStateBasedReportValues;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageState;
import com.syrobex.core.db.messaging.lib.ResultSetReaders.MessageReader;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Each instance wraps the connection given to its constructor, and prepare() builds the held
 * statements on getConnection(), so they are tied to that one connection.
 */
public class MessageBusApiImpl extends PostgresDatabaseApiAdapter implements MessageBusApi {

    private static final String REMOVE_MSG = "delete from message_list where id = ?";

    /**
     * Takes only rows whose sender_state is the literal 1 for one destination, oldest create_time
     * first, and returns a single row with the body; rows at sender_state 2 are not picked up
     * here, unlike GET_OLDEST_UNSENT_MSG.
     */
    private static final String GET_EARLIEST_UNSENT_MSG = "select id, command_id, source_id, dest_app_id, dest_service_name, sender_state, receiver_state, " +
            "create_time, transmit_time, command_wire_id, protocol_wire_id, command_type, message from message_list " +
            "where sender_state = 1 and dest_app_id = ? and dest_service_name = ? order by create_time limit 1";

    /**
     * Both per-destination reports filter on one bound state and a lower bound on create_time,
     * then give one row per application and service pair with its count and its oldest and newest
     * create_time. A pair with no matching rows yields no row, so it is absent from the report map
     * rather than present with a count of zero.
     */
    private static final String REPORT_ON_DESTINATION_BY_SENDER_STATE = "select dest_app_id, dest_service_name, " +
            "count( * ) as count, min( create_time ) as oldest, max( create_time ) as most_recent " +
            "from message_list where sender_state = ? and create_time >= ? group by dest_app_id, dest_service_name";

    private static final String REPORT_ON_DESTINATION_BY_RECEIVER_STATE = "select dest_app_id, dest_service_name, " +
            "count( * ) as count, min( create_time ) as oldest, max( create_time ) as most_recent " +
            "from message_list where receiver_state = ? and create_time >= ? group by dest_app_id, dest_service_name";

    /**
     * Groups on both states too, so one destination can yield several rows, and rows whose state
     * is null form their own group because SQL grouping treats nulls as equal. With no where
     * clause and no order by, every row is counted and row order is whatever the database returns.
     */
    private static final String REPORT_ON_DESTINATION_BY_STATE = "select /* c80a4839-6a82-476f-9134-082b4a32ce91 */ " +
            "dest_app_id, dest_service_name, sender_state, receiver_state, " +
            "count( * ) as count, min( create_time ) as oldest, max( create_time ) as most_recent " +
            "from message_list group by dest_app_id, dest_service_name, sender_state, receiver_state";

    /**
     * Stamps transmit_time from the database clock; FIND_MSGS_EARLIER_THAN later compares that
     * stamp with the limit passed to getOldInTransitMessages.
     */
    private static final String SET_IN_TRANSIT = "update message_list set sender_state = ?, transmit_time = current_timestamp where id = ?";

    /**
     * Both updates match on command_id rather than the internal id, so every row sharing that
     * command_id is changed.
     */
    private static final String SET_SENDER_MSG_STATE_BY_PUBLIC_ID = "update message_list set sender_state = ? where command_id = ?";
    private static final String SET_RECEIVER_MSG_STATE_BY_PUBLIC_ID = "update message_list set receiver_state = ? where command_id = ?";
    /**
     * message_length is computed by the database from the stored body, so the reader gets the size
     * alongside the body itself.
     */
    private static final String GET_MSG_BY_ID = "select id, command_id, source_id, dest_app_id, dest_service_name, " +
            "sender_state, receiver_state, create_time, transmit_time, command_wire_id, protocol_wire_id, " +
            "command_type, length( message ) as message_length, message from message_list where id = ?";
    /**
     * Both cut-offs are inclusive: a row created exactly at the limit is deleted along with older
     * ones.
     */
    private static final String DELETE_SENT_MSG_EARLIER_THAN = "delete from message_list where create_time <= ? AND sender_state = ?";
    private static final String DELETE_RECEIVED_MSG_EARLIER_THAN = "delete from message_list where create_time <= ? AND receiver_state = ?";
    /**
     * Filters on transmit_time, not create_time, so age is measured from when SET_IN_TRANSIT or
     * SEND_LOCALLY last stamped the row, the two statements here that set that column.
     */
    private static final String FIND_MSGS_EARLIER_THAN = "select id from message_list where transmit_time <= ? AND sender_state = ? and dest_app_id = ? and dest_service_name = ?";
    private static final String GET_ALL_DESTINATIONS = "select distinct dest_app_id, dest_service_name from message_list";

    /**
     * The two inserts differ only in which state column starts at the literal 1; the other state
     * column is not listed, so it takes the table default. returning id hands back the generated
     * internal id as a one-row result.
     */
    private static final String INSERT_MSG_SENDER = "insert into message_list " +
            "( command_id, source_id, dest_app_id, dest_service_name, sender_state, command_wire_id, protocol_wire_id, command_type, message ) " +
            "values ( ?, ?, ?, ?, 1, ?, ?, ?, ? ) returning id";

    private static final String INSERT_MSG_RECEIVER = "insert into message_list " +
            "( command_id, source_id, dest_app_id, dest_service_name, receiver_state, command_wire_id, protocol_wire_id, command_type, message ) " +
            "values ( ?, ?, ?, ?, 1, ?, ?, ?, ? ) returning id";

    /**
     * Moves every pending outgoing row for one destination onto the incoming side of the same row,
     * setting sender_state to 3 and receiver_state to 1, with no copy made. Placeholders are
     * service first, then application.
     */
    private static final String SEND_LOCALLY = "update message_list set sender_state = 3, receiver_state = 1," +
            " transmit_time = now() where dest_service_name = ? and dest_app_id = ? and sender_state = 1";

    /**
     * Header queries leave out the body and return only its length; the oldest rows come first and
     * the bound limit caps how many.
     */
    private static final String GET_ALL_MESSAGE_HEADERS_WITH_LIMIT = "select id, command_id, source_id, dest_app_id, dest_service_name, sender_state, receiver_state, " +
            "create_time, transmit_time, command_wire_id, protocol_wire_id, command_type, length( message ) as message_length from message_list " +
            "order by create_time asc limit ?";

    /**
     * Matches a row when either side is at 1, 2, 5 or 6, and returns at most the 1000 oldest such
     * rows, so a larger backlog is cut off at its newest end.
     */
    private static final String GET_ALL_MESSAGE_HEADERS_UNPROCESSED = "select id, command_id, source_id, dest_app_id, dest_service_name, sender_state, receiver_state, " +
            "create_time, transmit_time, command_wire_id, protocol_wire_id, command_type, length( message ) as message_length from message_list " +
            "where sender_state = any( array[1,2,5,6] ) or receiver_state = any( array[1,2,5,6] ) " +
            "order by create_time asc limit 1000";

    /**
     * An empty array matches nothing, since = any over an empty array is false. Unlike the header
     * queries this one returns the body and has no row limit.
     */
    private static final String GET_MESSAGES_BY_ID = "select id, command_id, source_id, dest_app_id, dest_service_name, sender_state, receiver_state, " +
            "create_time, transmit_time, command_wire_id, protocol_wire_id, command_type, length( message ) as message_length, message " +
            "from message_list " +
            "where command_id = any( ? ) " +
            "order by create_time asc";

    /**
     * Deletes rows with a sender state of 5, a sender state of 3 and no receiver state, or a
     * receiver state of 4 or 5. The clauses that
     * list null inside the arrays can only match on the 5, because a comparison with null is never
     * true.
     */
    private static final String CLEAN_UP_MESSAGES = "delete from message_list where " +
            "( ( sender_state = any( array[3,5] ) and receiver_state is null ) or receiver_state = any( array[4,5] ) ) or " +
            "( sender_state = any( array[null,5] ) or receiver_state = any( array[null,5] ) )";

    /**
     * Matches command_id, so every row with that id is deleted and deleteMessageById returns their
     * number.
     */
    private static final String DELETE_MSG_BY_PUBLIC_ID = "delete from message_list where command_id = ?";

    /**
     * Picks one row by its physical ctid in the subquery and updates that same row, returning the
     * whole row after the update, so the returned receiver_state is the newly written value. If
     * the subquery finds nothing, comparing ctid with its null result matches no row and the
     * result is empty.
     */
    private static final String GET_OLDEST_UNREAD_MSG_MARK_IN_PRORESS = "update message_list set receiver_state = ? " +
            "where ctid = ( select ctid from message_list where receiver_state = ? and dest_app_id = ? and dest_service_name = ? order by create_time limit 1) " +
            "returning id, command_id, source_id, dest_app_id, dest_service_name, sender_state, receiver_state, " +
            "create_time, transmit_time, command_wire_id, protocol_wire_id, command_type, length( message ) as message_length, message";

    private static final String SET_RECEIVER_STATE = "update message_list set receiver_state = ? where id = ?";
    /**
     * Rows at receiver_state 4 or 5 are left unchanged; a row with a null receiver_state is left
     * unchanged as well, because <> ALL against null yields null rather than true.
     */
    private static final String SET_RECEIVER_STATE_IF_NOT = "update message_list set receiver_state = ? where command_id = ?::uuid and receiver_state <> ALL( ARRAY[4,5] )";

    /**
     * Counts states 1 and 6 as unprocessed, so a row at 6, the state the in-progress resets turn
     * back into 1, still makes hasUnprocessedReceivedMessages true.
     */
    private static final String GET_OLDEST_UNREAD_MSG = "select id from message_list where receiver_state = any( array[1,6] ) " +
            " and dest_app_id = ? and dest_service_name = ? order by create_time limit 1";

    /**
     * Keyed on source_id rather than destination, and counts sender states 1 and 2, the latter
     * being the state the in-transit resets turn back into 1.
     */
    private static final String GET_OLDEST_UNSENT_MSG = "select id from message_list where sender_state = any( array[1,2] ) " +
            " and source_id = ? order by create_time limit 1";

    /**
     * Channel and payload are both bound as parameters, so neither needs quoting in the SQL.
     */
    private static final String NOTIFY_STATEMENT = "select pg_notify( ?, ? )";
    /**
     * Unlike the by-destination variant below, this resets rows for every service at the given
     * application.
     */
    private static final String RESET_IN_PROGRESS_MSG_TO_NEW = "update message_list set receiver_state = 1 where receiver_state = 6 and dest_app_id = ? ";
    private static final String RESET_IN_PROGRESS_MSG_TO_NEW_BY_DEST = "update message_list set receiver_state = 1 where receiver_state = 6 and dest_app_id = ? and dest_service_name = ?";
    /**
     * Placeholder order here is service then application, the reverse of the in-progress reset by
     * destination.
     */
    private static final String RESET_IN_TRANSIT_MSG_TO_NEW_BY_DEST = "update message_list set sender_state = 1 where sender_state = 2 and dest_service_name = ? and dest_app_id = ? ";
    private static final String RESET_IN_TRANSIT_MSG_TO_NEW_BY_COMMAND = "update message_list set sender_state = 1 where sender_state = 2 and command_id = ?";

    /**
     * Used only in the constructor, to check the connection.
     */
    private final PostgresHelper mPostgresHelper;

    /**
     * Null until prepare() runs. Each call rebinds the same statement, so calls on one instance
     * must not overlap, and running a statement again closes the result set from its previous run.
     */
    private PreparedStatement mGetOldestUnreadMessage;
    private PreparedStatement mGetOldestUnreadMessageMarkInProgress;
    private PreparedStatement mGetOldestUnsentMessage;
    private PreparedStatement mReportOnDestinationBySenderState;
    private PreparedStatement mReportOnDestinationByReceiverState;
    private PreparedStatement mReportOnDestinationByState;

    private PreparedStatement mResetInTransitToNewByDest;
    private PreparedStatement mResetInTransitToNewByCommand;


    /**
     * Copies one report row out of the reader when built, so the values stay usable after the
     * result set is closed.
     */
    private static class MessageQueueReportValuesImpl implements MessageQueueReportValues {

        private final ServiceAtApplication mDestination;
        private final int mCount;
        private final Instant mOldestTimestamp;
        private final Instant mMostRecentTimestamp;

        /**
         * Built inside a hasNext() loop and reads the reader's current row; ServiceAtApplication
         * takes the service name first and the application second.
         */
        private MessageQueueReportValuesImpl(MessageReader reader) throws SQLException {
            mDestination = new ServiceAtApplication(reader.getDestinationServiceName(), reader.getDestinationApplicationUuid());
            mCount = reader.getCount();
            mOldestTimestamp = reader.getOldest();
            mMostRecentTimestamp = reader.getMostRecent();
        }

        @Override
        public ServiceAtApplication getDestination() {
            return mDestination;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Instant getOldestTimestamp() {
            return mOldestTimestamp;
        }

        @Override
        public Instant getMostRecentTimestamp() {
            return mMostRecentTimestamp;
        }

    }

    /**
     * Adds the two states of the row's group to the per-destination count and timestamps.
     */
    private static final class MessageQueueStateBasedReportValuesImpl
        extends MessageQueueReportValuesImpl
        implements MessageQueueStateBasedReportValues {

        private final Optional<MessageState> mSenderState;
        private final Optional<MessageState> mReceiverState;

        /**
         * A null state from the reader is kept as an absent Optional rather than stored as null.
         */
        private MessageQueueStateBasedReportValuesImpl(MessageReader reader) throws SQLException {
            super(reader);
            mSenderState = Optional.fromNullable(reader.getSenderState());
            mReceiverState = Optional.fromNullable(reader.getReceiverState());
        }

        @Override
        public Optional<MessageBusDatabase.MessageState> senderState() {
            return mSenderState;
        }

        @Override
        public Optional<MessageBusDatabase.MessageState> receiverState() {
            return mReceiverState;
        }
    }

    /**
     * Guice supplies the helper factory and Postgres helper, while the caller passes the
     * connection through the assisted factory. checkNotNull throws a NullPointerException for a
     * null helper before the connection is checked.
     */
    @AssistedInject
    MessageBusApiImpl(
            @Assisted AnnotatedConnection connection,
            JdbcHelperFactory factory,
            PostgresHelper pgHelper) {
        super(connection, factory);
        mPostgresHelper = checkNotNull(pgHelper);
        // The check runs during construction, before prepare() has prepared anything on this
        // connection.
        mPostgresHelper.assertPostgresConnection(connection.getConnection());
    }

    /**
     * The report, poll, poll-check and in-transit reset statements are prepared once here. The methods
     * that use them will fail until prepare() has run on this connection.
     */
    @Override
    public void prepare() throws SQLException {
        super.prepare();
        mGetOldestUnreadMessage = getConnection().prepareStatement(GET_OLDEST_UNREAD_MSG);
        mGetOldestUnreadMessageMarkInProgress = getConnection().prepareStatement(GET_OLDEST_UNREAD_MSG_MARK_IN_PRORESS);
        mGetOldestUnsentMessage = getConnection().prepareStatement(GET_OLDEST_UNSENT_MSG);
        mReportOnDestinationBySenderState = getConnection().prepareStatement(REPORT_ON_DESTINATION_BY_SENDER_STATE);
        mReportOnDestinationByReceiverState = getConnection().prepareStatement(REPORT_ON_DESTINATION_BY_RECEIVER_STATE);
        mReportOnDestinationByState = getConnection().prepareStatement(REPORT_ON_DESTINATION_BY_STATE);
        mResetInTransitToNewByDest = getConnection().prepareStatement(RESET_IN_TRANSIT_MSG_TO_NEW_BY_DEST);
        mResetInTransitToNewByCommand = getConnection().prepareStatement(RESET_IN_TRANSIT_MSG_TO_NEW_BY_COMMAND);
    }

    private MessageReader newMessageReader(ResultSet query) {
        return new MessageReader(query);
    }

    @Override
    public BigInteger newMessageSender(CommandMetadata metadata, byte[] message) throws SQLException {
        // The statement is closed when the try block ends, after the generated id has been read
        // from its result. UUID.fromString throws IllegalArgumentException on a malformed UUID
        // string, and that happens while binding, before any SQL runs.
        try (PreparedStatement insertStmt = getConnection().prepareStatement(INSERT_MSG_SENDER)) {
            MessageReader r = newMessageReader(getJdbcHelper().query(
                    getJdbcHelper().forStatement(insertStmt)
                            .set(UUID.fromString(metadata.getRequest().getCommand().getUuid()))
                            .set(UUID.fromString(metadata.getRequest().getSourceApplication().getUuid()))
                            .set(UUID.fromString(metadata.getRequest().getDestinationApplication().getUuid()))
                            .set(metadata.getRequest().getDestinationService())
                            .set(metadata.getCommandWireId())
                            .set(metadata.getProtocolWireId())
                            .set(metadata.getRequest().getType().getNumber())
                            .set(message)
                            .get()
            ));
            return r.nextOrThrow().getId();
        }
    }

    @Override
    public BigInteger newMessageReceiver(CommandMetadata metadata, byte[] message) throws SQLException {
        // Binds the same eight values in the same order as newMessageSender; only the SQL differs,
        // starting receiver_state instead of sender_state at 1.
        try (PreparedStatement insertStmt = getConnection().prepareStatement(INSERT_MSG_RECEIVER)) {
            MessageReader r = newMessageReader(getJdbcHelper().query(
                    getJdbcHelper().forStatement(insertStmt)
                            .set(UUID.fromString(metadata.getRequest().getCommand().getUuid()))
                            .set(UUID.fromString(metadata.getRequest().getSourceApplication().getUuid()))
                            .set(UUID.fromString(metadata.getRequest().getDestinationApplication().getUuid()))
                            .set(metadata.getRequest().getDestinationService())
                            .set(metadata.getCommandWireId())
                            .set(metadata.getProtocolWireId())
                            .set(metadata.getRequest().getType().getNumber())
                            .set(message)
                            .get()
            ));
            return r.nextOrThrow().getId();
        }
    }

    @Override
    public int sendLocally(ServiceAtApplication destination) throws SQLException {
        // set binds service before application to match SEND_LOCALLY; the int returned is the
        // helper's result for the update, which the boolean methods below treat as a row count.
        try (PreparedStatement sendLocally = getJdbcHelper().forStatement(SEND_LOCALLY)
                .set(destination.getService(), destination.getApplication()).get()) {
            return getJdbcHelper().execute(sendLocally);
        }
    }

    @Override
    public MessageReader getOldestUnreadMessage(ServiceAtApplication destination) throws SQLException {
        // The message is selected and marked in progress in a single statement,
        // so that concurrent pollers do not claim the same record.
        return getOldestUnreadMessageAndMarkInProgress(destination);
    }

    /**
     * Binds IN_PROGRESS as the value to write and NEW_MSG as the state to search for, then
     * application before service to match the placeholder order in the SQL. When no new message is
     * waiting, the update touches no rows and the returned reader comes from next() on an empty
     * result. The statement is reused, so the reader can be read only until the next call.
     */
    private MessageReader getOldestUnreadMessageAndMarkInProgress(ServiceAtApplication destination) throws SQLException {
        // NOTE: keep in sync with the GET_MESSAGES_BY_ID constant!
        return newMessageReader(getJdbcHelper()
                .query(getJdbcHelper()
                        .forStatement(mGetOldestUnreadMessageMarkInProgress)
                        .set(MessageState.IN_PROGRESS.getValue())
                        .set(MessageState.NEW_MSG.getValue())
                        .set(destination.getApplication(), destination.getService())
                        .get()))
                        .next();
    }

    /**
     * Resets rows at 6 back to 1 for every service at the application; nothing is returned, so the
     * caller cannot tell how many rows changed.
     */
    @Override
    public void resetInProgressMessageAsNew(UUID application) throws SQLException {
        try (PreparedStatement resetInProgressMsgAsNew = getConnection().prepareStatement(RESET_IN_PROGRESS_MSG_TO_NEW)) {
            getJdbcHelper().execute(getJdbcHelper().forStatement(resetInProgressMsgAsNew).set(application).get());
        }
    }

    @Override
    public void resetInProgressMessageAsNewByDest(ServiceAtApplication destination) throws SQLException {
        try (PreparedStatement resetInProgressMsgAsNew = getConnection().prepareStatement(RESET_IN_PROGRESS_MSG_TO_NEW_BY_DEST)) {
            getJdbcHelper().execute(getJdbcHelper().forStatement(resetInProgressMsgAsNew).set(destination.getApplication())
                    .set(destination.getService()).get());
        }
    }

    /**
     * Uses a held statement, so prepare() must have run; binds service then application, as
     * RESET_IN_TRANSIT_MSG_TO_NEW_BY_DEST expects.
     */
    @Override
    public void resetInTransitMessageAsNew(ServiceAtApplication destination) throws SQLException {
        getJdbcHelper().execute(getJdbcHelper().forStatement(mResetInTransitToNewByDest).set(destination.getService(), destination.getApplication()).get());
    }

    /**
     * Same reset from 2 to 1, limited to rows carrying one command id, also on a held statement.
     */
    @Override
    public void resetInTransitMessageAsNew(UUID commandId) throws SQLException {
        getJdbcHelper().execute(getJdbcHelper().forStatement(mResetInTransitToNewByCommand).set(commandId).get());
    }

    /**
     * Counts any positive result as success, whereas removeMessage and the by-command-id setters
     * require exactly one row.
     */
    @Override
    public boolean markReceivedMessageAsRead(BigInteger id) throws SQLException {
        try (PreparedStatement setReceiverState = getJdbcHelper().forStatement(SET_RECEIVER_STATE)
                .set(MessageState.READ.getValue())
                .set(id)
                .get()) {
            return getJdbcHelper().execute(setReceiverState) > 0;
        }
    }

    @Override
    public boolean removeMessage(BigInteger id) throws SQLException {
        try (PreparedStatement removeStmt = getConnection().prepareStatement(REMOVE_MSG)) {
            return getJdbcHelper().execute(getJdbcHelper().forStatement(removeStmt).set(id).get()) == 1;
        }
    }

    /**
     * The statement is not closed here because the returned reader still reads from it; next() is
     * used, so an empty result still yields a reader.
     */
    @Override
    public MessageReader getEarliestUnsentMessage(ServiceAtApplication destination) throws SQLException {
        PreparedStatement stmt = getJdbcHelper().forStatement(GET_EARLIEST_UNSENT_MSG)
                .set(destination.getApplication(), destination.getService())
                .get();
        return newMessageReader(getJdbcHelper().query(stmt)).next();
    }

    /**
     * Prepares a new statement on every call and leaves it open for the returned reader; it uses
     * nextOrThrow where the polling methods use next().
     */
    @Override
    public MessageReader getMessage(BigInteger msgID) throws SQLException {
        PreparedStatement getMsgStmt = getConnection().prepareStatement(GET_MSG_BY_ID);
        return newMessageReader(
                getJdbcHelper().query(
                        getJdbcHelper()
                                .forStatement(getMsgStmt)
                                .set(msgID)
                                .get()))
                .nextOrThrow();
    }

    @Override
    public boolean markSentMessageAsAcked(UUID messageId) throws SQLException {
        return setSentMessageStateByPublicId(messageId, MessageState.ACKED);
    }

    /**
     * Reports true only when exactly one row changed, so no match gives false, and so do several
     * rows sharing that command_id, although all of them were updated.
     */
    private boolean setSentMessageStateByPublicId(UUID messageId, MessageState state) throws SQLException {
        try (PreparedStatement setMsgStateAcked = getConnection().prepareStatement(SET_SENDER_MSG_STATE_BY_PUBLIC_ID)) {
            return getJdbcHelper()
                    .execute(getJdbcHelper()
                            .forStatement(setMsgStateAcked)
                            .set(state.getValue())
                            .set(messageId)
                            .get()) == 1;
        }
    }

    /**
     * Same rule as the sender-side setter, applied to receiver_state.
     */
    private boolean setReceivedMessageStateByPublicId(UUID messageId, MessageState state) throws SQLException {
        try (PreparedStatement setMsgStateAcked = getConnection().prepareStatement(SET_RECEIVER_MSG_STATE_BY_PUBLIC_ID)) {
            return getJdbcHelper()
                    .execute(getJdbcHelper()
                            .forStatement(setMsgStateAcked)
                            .set(state.getValue())
                            .set(messageId)
                            .get()) == 1;
        }
    }

    @Override
    public boolean markSentMessageAsError(UUID messageId) throws SQLException {
        return setSentMessageStateByPublicId(messageId, MessageState.ERROR);
    }

    @Override
    public boolean markReceivedMessageAsError(UUID messageId) throws SQLException {
        return setReceivedMessageStateByPublicId(messageId, MessageState.ERROR);
    }

    /**
     * Also stamps transmit_time, the column getOldInTransitMessages measures age from.
     */
    @Override
    public boolean markSentMessageAsInTransit(BigInteger msgID) throws SQLException {
        try (PreparedStatement setMsgStateAcked = getConnection().prepareStatement(SET_IN_TRANSIT)) {
            return getJdbcHelper().execute(getJdbcHelper()
                    .forStatement(setMsgStateAcked)
                    .set(MessageState.IN_TRANSIT.getValue())
                    .set(msgID)
                    .get()) == 1;
        }
    }

    /**
     * Deletes sender rows at ACKED created on or before the limit; rows in any other sender state
     * stay whatever their age.
     */
    @Override
    public void deleteOldSentMessages(Instant limit) throws SQLException {
        try (PreparedStatement deleteStmt = getConnection().prepareStatement(DELETE_SENT_MSG_EARLIER_THAN)) {
            getJdbcHelper().execute(getJdbcHelper()
                    .forStatement(deleteStmt)
                    .set(limit)
                    .set(MessageState.ACKED.getValue())
                    .get());
        }
    }

    /**
     * Same as deleteOldSentMessages, for receiver rows at READ.
     */
    @Override
    public void deleteOldReceivedMessages(Instant limit) throws SQLException {
        try (PreparedStatement deleteStmt = getConnection().prepareStatement(DELETE_RECEIVED_MSG_EARLIER_THAN)) {
            getJdbcHelper().execute(getJdbcHelper()
                    .forStatement(deleteStmt)
                    .set(limit)
                    .set(MessageState.READ.getValue())
                    .get());
        }
    }

    @Override
    public List<BigInteger> getOldInTransitMessages(Instant limit, ServiceAtApplication destination) throws SQLException {
        // Binds the limit, IN_TRANSIT, then application and service, in the order
        // FIND_MSGS_EARLIER_THAN expects.
        try (PreparedStatement getUnAckedMsgsStmt = getConnection().prepareStatement(FIND_MSGS_EARLIER_THAN)) {
            MessageReader r = newMessageReader(getJdbcHelper()
                    .query(getJdbcHelper()
                            .forStatement(getUnAckedMsgsStmt)
                            .set(limit)
                            .set(MessageState.IN_TRANSIT.getValue())
                            .set(destination.getApplication(), destination.getService())
                            .get()));

            // The ids are gathered into a new list before the statement closes, so the caller gets
            // no open result; no match gives an empty list.
            List<BigInteger> messageIDs = Lists.newArrayList();

            while (r.hasNext()) {
                messageIDs.add(r.getId());
            }

            return messageIDs;
        }
    }

    /**
     * The four per-destination reports differ only in the held statement and the bound state:
     * sender NEW_MSG here, sender ERROR in getOutgoingErrorReport, receiver ERROR in
     * getIncomingErrorReport and receiver NEW_MSG in getUnreadMessageReport.
     */
    @Override
    public Map<ServiceAtApplication, MessageQueueReportValues> getUnsentMessageReport(Optional<Instant> cutOffInstant) throws SQLException {
        // With no cut-off the lower bound is the epoch, so in effect every row with a create_time
        // at or after it is counted.
        Date cutOff = optionalCutOff(cutOffInstant);
        PreparedStatement statement =
            getJdbcHelper().forStatement(mReportOnDestinationBySenderState)
                .set(MessageState.NEW_MSG.getValue())
                .set(cutOff)
                .get();
        return toReportMap(newMessageReader(getJdbcHelper().query(statement)));
    }

    @Override
    public Map<ServiceAtApplication, MessageQueueReportValues> getOutgoingErrorReport(Optional<Instant> cutOffInstant) throws SQLException {
        Date cutOff = optionalCutOff(cutOffInstant);
        PreparedStatement statement =
                getJdbcHelper().forStatement(mReportOnDestinationBySenderState)
                        .set(MessageState.ERROR.getValue())
                        .set(cutOff)
                        .get();
        return toReportMap(newMessageReader(getJdbcHelper().query(statement)));
    }

    @Override
    public Map<ServiceAtApplication, MessageQueueReportValues> getIncomingErrorReport(Optional<Instant> cutOffInstant) throws SQLException {
        Date cutOff = optionalCutOff(cutOffInstant);
        PreparedStatement statement =
                getJdbcHelper().forStatement(mReportOnDestinationByReceiverState)
                        .set(MessageState.ERROR.getValue())
                        .set(cutOff)
                        .get();
        return toReportMap(newMessageReader(getJdbcHelper().query(statement)));
    }

    @Override
    public Map<ServiceAtApplication, MessageQueueReportValues> getUnreadMessageReport(Optional<Instant> cutOffInstant) throws SQLException {
        Date cutOff = optionalCutOff(cutOffInstant);
        PreparedStatement statement =
                getJdbcHelper().forStatement(mReportOnDestinationByReceiverState)
                        .set(MessageState.NEW_MSG.getValue())
                        .set(cutOff)
                        .get();
        return toReportMap(newMessageReader(getJdbcHelper().query(statement)));
    }

    /**
     * Needs prepare(); it binds no parameters and returns one entry per group in database order.
     */
    @Override
    public List<MessageQueueStateBasedReportValues> getStateBasedReport() throws SQLException {
        PreparedStatement statement =
            getJdbcHelper().forStatement(mReportOnDestinationByState)
                .get();
        return toStateBasedReport(newMessageReader(getJdbcHelper().query(statement)));

    }

    @Override
    public boolean markReceivedMessageAsNew(UUID commandId) throws SQLException {
        return setReceivedMessageStateByPublicId(commandId, MessageState.NEW_MSG);
    }

    @Override
    public Set<ServiceAtApplication> getDestinationSet() throws SQLException {
        // A HashSet would drop repeats, though the query already returns distinct pairs; the set
        // is filled before the statement closes.
        Set<ServiceAtApplication> destinations = Sets.newHashSet();
        try (PreparedStatement getDestinations = getConnection().prepareStatement(GET_ALL_DESTINATIONS)) {
            MessageReader r = newMessageReader(getJdbcHelper().query(getDestinations));
            while (r.hasNext()) {
                destinations.add(new ServiceAtApplication(r.getDestinationServiceName(), r.getDestinationApplicationUuid()));
            }
            return destinations;
        }
    }

    @Override
    public void testAndSetStatusIfNot(UUID msgId, MessageState newStatus) throws SQLException {
        // Binds the new status first and the command id second, matching the placeholders; the
        // update count is discarded, so a call that changes nothing goes unreported.
        try (PreparedStatement setReceiverState = getJdbcHelper().forStatement(SET_RECEIVER_STATE_IF_NOT).set(newStatus.getValue()).set(msgId).get()) {
            setReceiverState.executeUpdate();
        }
    }

    @Override
    public MessageReader getAllMessageHeaders(int limit) throws SQLException {
        // The statement stays open behind the returned reader; the limit caps the rows, oldest
        // first.
        return newMessageReader(getJdbcHelper().forStatement(GET_ALL_MESSAGE_HEADERS_WITH_LIMIT).set(limit).get().executeQuery());
    }

    @Override
    public MessageReader getAllUnprocessedMessageHeaders() throws SQLException {
        return newMessageReader(getJdbcHelper().forStatement(GET_ALL_MESSAGE_HEADERS_UNPROCESSED).get().executeQuery());
    }

    @Override
    public MessageReader getMessagesById(List<UUID> messages) throws SQLException {
        // The whole list goes in as one array parameter, so one query serves any number of ids;
        // rows come back oldest first, not in list order.
        return newMessageReader(getJdbcHelper()
                .forStatement(GET_MESSAGES_BY_ID)
                .set(getJdbcHelper().newUuidArray(messages))
                .get()
                .executeQuery()
        );
    }

    @Override
    public int deleteAckedAndReadMessages() throws SQLException {
        // Returns the executeUpdate count, the number of rows CLEAN_UP_MESSAGES removed.
        try (PreparedStatement cleanUp = getJdbcHelper().forStatement(CLEAN_UP_MESSAGES).get()) {
            return cleanUp.executeUpdate();
        }
    }

    @Override
    public int deleteMessageById(UUID message) throws SQLException {
        // Returns how many rows carried that command id, zero when none did.
        try (PreparedStatement deleteStmt = getJdbcHelper().forStatement(DELETE_MSG_BY_PUBLIC_ID).set(message).get()) {
            return deleteStmt.executeUpdate();
        }
    }

    @Override
    public boolean hasUnprocessedReceivedMessages(ServiceAtApplication destination) throws SQLException {
        // Uses the held GET_OLDEST_UNREAD_MSG statement only to see whether a row exists; the id
        // is never read. Binds application then service.
        PreparedStatement statement = getJdbcHelper()
                .forStatement(mGetOldestUnreadMessage)
                .set(destination.getApplication())
                .set(destination.getService())
                .get();
        return getJdbcHelper().query(statement).next();
    }

    @Override
    public boolean hasUnprocessedSentMessages(UUID sourceId) throws SQLException {
        // Same existence check for the outgoing side, keyed on the source application instead of a
        // destination.
        PreparedStatement statement = getJdbcHelper()
            .forStatement(mGetOldestUnsentMessage)
            .set(sourceId)
            .get();
        return getJdbcHelper().query(statement).next();
    }

    @Override
    public void notifyMessageSent(ServiceAtApplication destination) throws SQLException {
        // The two channel names are fixed strings; the payload is String.valueOf(destination), so
        // a null destination sends the text null.
        notifyMessageBus("message_sender_channel", destination);
    }

    @Override
    public void notifyMessageReceived(ServiceAtApplication destination) throws SQLException {
        notifyMessageBus("message_receiver_channel", destination);
    }

    private void notifyMessageBus(String channel, ServiceAtApplication destination) throws SQLException {
        try (PreparedStatement statement = getJdbcHelper()
                .forStatement(NOTIFY_STATEMENT)
                .set(channel)
                .set(String.valueOf(destination))
                .get()) {
            // Runs through query() because pg_notify is called in a select; PostgreSQL delivers
            // the notice only when the surrounding transaction commits.
            getJdbcHelper().query(statement);
        }
    }

    private Map<ServiceAtApplication, MessageQueueReportValues> toReportMap(MessageReader reader) throws SQLException {
        // A TreeMap keeps keys sorted, which needs ServiceAtApplication to be Comparable; the
        // query groups by application and service so each pair arrives once, and an equal key
        // would replace the earlier entry.
        Map<ServiceAtApplication, MessageQueueReportValues> report = Maps.newTreeMap();
        while (reader.hasNext()) {
            MessageQueueReportValuesImpl values = new MessageQueueReportValuesImpl(reader);
            report.put(values.getDestination(), values);
        }
        return report;
    }

    private Date optionalCutOff(Optional<Instant> cutOffInstant) {
        // Example: an Instant 1500 ms after the epoch gives new Date(1500), and an absent Optional
        // gives new Date(0).
        long cutOffMillis = cutOffInstant.isPresent() ? cutOffInstant.get().toEpochMilli() : 0;
        return new Date(cutOffMillis);
    }

    private List<MessageQueueStateBasedReportValues> toStateBasedReport(MessageReader reader) throws SQLException {
        // Keeps every row in result order; no key is formed, so one destination can appear once
        // per state pair.
        List<MessageQueueStateBasedReportValues> report = new ArrayList<>();
        while (reader.hasNext()) {
            report.add(new MessageQueueStateBasedReportValuesImpl(reader));
        }
        return report;
    }
}
