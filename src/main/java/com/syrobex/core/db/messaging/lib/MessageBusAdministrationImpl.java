/*
 * Creates and extends the message_bus schema over one connection; every script comes from the
 * injected resource bundle at version 1.0. createInitialSchema runs the base table script, with
 * the DBMS UUID and user filled in, then adds every index without concurrency and finally runs the
 * two blackboard scripts. Each add*Index method loads its own script and passes it to
 * addOptionallyConcurrentIndex under a fixed index name. endInitialMigration then records version
 * 1.0 through the superclass. deleteAckedAndReadMessages is a separate cleanup entry point that
 * writes an age in days into a fixed delete query.
 */
package com.syrobex.core.db.messaging.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceInterpolator;
import com.syrobex.common.utilities.lib.ResourceVersion;
import com.syrobex.core.db.lib.AnnotatedConnection;
import com.syrobex.core.db.lib.JdbcHelperFactory;
import com.syrobex.core.db.lib.SchemaAdministrationAdapter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

/**
 * For a description of each index, please see the add*Index() methods in {@link
 * MessageBusDatabase.MessageBusAdministration}. The script for each index is loaded from the
 * schemas/messaging/add_*_index resources.
 */
public class MessageBusAdministrationImpl extends SchemaAdministrationAdapter
    implements MessageBusDatabase.MessageBusAdministration
{
    /**
     * Index names handed to addOptionallyConcurrentIndex with the "message_bus" schema; each pairs
     * with exactly one add_*_index script below.
     */
    private static final String MESSAGE_LIST_MARK_IN_PROGRESS = "message_list_mark_in_progress";
    private static final String MESSAGE_LIST_COMMAND_ID = "command_id_idx";
    private static final String MESSAGE_LIST_COMMAND_ID_ON_RECEIVER_STATE = "command_id_on_receiver_state";
    private static final String MESSAGE_CLEANUP_INDEX = "idx_message_list_to_delete";
    private static final String UNSENT_INDEX = "unsent_message";
    private static final String REPORT_ON_STATE = "idx_message_list_report_on_state";

    /**
     * Delete query to clean up messages and commands that are no longer needed.
     */
    private static final String CLEAN_UP_MESSAGES_OLDER_THAN = "DELETE /* 550377cb-7c78-41c6-9e07-fd052bcba23c */ "
        + "FROM message_bus.message_list WHERE ctid = ANY ( ARRAY ( "
        + " SELECT ctid FROM message_bus.message_list WHERE "
        + " ( ( receiver_state, sender_state ) = ( 4, 3 ) "
        + " OR ( receiver_state is null and sender_state = 3 ) "
        + " OR ( sender_state is null and receiver_state = 4 ) ) "
        + " AND create_time < ( now() - interval '{0} days' ) ) )";

    /**
     * The only resource version this class reads, and the version endInitialMigration records.
     */
    private static final ResourceVersion VERSION_ONE = new ResourceVersion(1, 0);

    private final Provider<ResourceInterpolator> mInterpolator;
    private final ResourceBundle mResources;

    /**
     * The connection comes from the assisted factory call; the other arguments are injected.
     */
    @AssistedInject
    public MessageBusAdministrationImpl(@Assisted final AnnotatedConnection connection, final JdbcHelperFactory jdbcHelperFactory,
        final Provider<ResourceInterpolator> interpolator,
        @MessageBusDatabase.MessageBusSchemaResource final ResourceBundle schema)
    {
        super(connection, "message_bus", jdbcHelperFactory, interpolator);

        // Kept as a Provider so that each script formats with the result of a new get() call
        // rather than with a shared interpolator.
        mInterpolator = Preconditions.checkNotNull(interpolator);
        mResources = Preconditions.checkNotNull(schema);
    }

    @Override
    public void createInitialSchema(final UUID dbms, final String user) throws SQLException
    {
        // The tables must exist before any index is built on them, so this step comes first.
        addInitialTables(dbms, user);

        // Passes false, so every index in the fresh schema is built without concurrency.
        addCommandIdIndex(false);
        addCommandIdIndexOnReceiverState(false);
        addCommandsToDeleteIndex(false);
        addMarkInProgressIndex(false);
        addUnsentIndex(false);
        addReportOnStateIndex(false);
        // The blackboard scripts come last and run as they are, without interpolation.
        addBlackboardRemoteEvent();
        addBlackboardTimestampLocalEventAndReduceDimFunc();
    }

    private void addInitialTables(final UUID dbmsUuid, final String user) throws SQLException
    {
        // The set() calls fill the script's placeholders in call order, so the UUID must come
        // before the user.
        final String script = mInterpolator.get().forResource(mResources.getVersionedTextResource(
            "schemas/messaging/message_bus").get(VERSION_ONE)).set(dbmsUuid).set(user).format();
        executeUpdateScript(script);
    }

    @Override
    public int deleteAckedAndReadMessages(final int ageInDays) throws SQLException
    {
        // Rejects zero and negative ages before any database access; with zero, the cutoff would
        // fall at the current time.
        Preconditions.checkArgument(ageInDays > 0, "Age in days must be greater than zero but was %s", ageInDays);

        // The age goes into the SQL text rather than a bind parameter; 30 gives "interval '30
        // days'", which deletes finished rows created more than 30 days ago.
        final String query = mInterpolator.get().forResource(CLEAN_UP_MESSAGES_OLDER_THAN).set(ageInDays).format();

        final PreparedStatement statement = getJdbcHelper().forStatement(query).get();
        // Returns the int that execute reports for the delete.
        return getJdbcHelper().execute(statement);
    }

    @Override
    public void endInitialMigration() throws SQLException
    {
        // Records VERSION_ONE as the completed migration.
        super.endMigration(VERSION_ONE);
    }

    @Override
    public void addCommandIdIndex(final boolean isConcurrent) throws SQLException
    {
        // The caller's isConcurrent flag passes straight through; createInitialSchema always
        // passes false.
        addOptionallyConcurrentIndex(isConcurrent, "message_bus", MESSAGE_LIST_COMMAND_ID,
            getResource("schemas/messaging/add_command_id_index"));
    }

    @Override
    public void addCommandIdIndexOnReceiverState(final boolean isConcurrent) throws SQLException
    {
        addOptionallyConcurrentIndex(isConcurrent, "message_bus",
            MESSAGE_LIST_COMMAND_ID_ON_RECEIVER_STATE,
            getResource("schemas/messaging/add_command_id_index_on_receiver_state"));
    }

    @Override
    public void addCommandsToDeleteIndex(final boolean isConcurrent) throws SQLException
    {
        addOptionallyConcurrentIndex(isConcurrent, "message_bus", MESSAGE_CLEANUP_INDEX,
            getResource("schemas/messaging/add_commands_to_delete_index"));
    }

    @Override
    public void addMarkInProgressIndex(final boolean isConcurrent) throws SQLException
    {
        addOptionallyConcurrentIndex(isConcurrent, "message_bus",
            MESSAGE_LIST_MARK_IN_PROGRESS, getResource("schemas/messaging/add_mark_in_progress_index"));
    }

    @Override
    public void addUnsentIndex(final boolean isConcurrent) throws SQLException
    {
        addOptionallyConcurrentIndex(isConcurrent, "message_bus", UNSENT_INDEX,
            getResource("schemas/messaging/add_unsent_index"));
    }

    @Override
    public void addReportOnStateIndex(final boolean isConcurrent) throws SQLException
    {
        addOptionallyConcurrentIndex(isConcurrent, "message_bus", REPORT_ON_STATE,
            getResource("schemas/messaging/add_report_on_state_index"));
    }

    @Override
    public void addBlackboardRemoteEvent() throws SQLException
    {
        final String script = mResources.getVersionedTextResource("schemas/messaging/add_blackboard_remote_event")
            .get(VERSION_ONE);
        executeUpdateScript(script);
    }

    /**
     * Shared loader for the index scripts, pinned to VERSION_ONE like every other resource here.
     */
    private String getResource(final String resource)
    {
        return mResources.getVersionedTextResource(resource).get(VERSION_ONE);
    }

    @Override
    public void addBlackboardTimestampLocalEventAndReduceDimFunc() throws SQLException
    {
        final String script = mResources.getVersionedTextResource("schemas/messaging/add_blackboard_timestamp_local_event")
            .get(VERSION_ONE);
        executeUpdateScript(script);
    }
}
