/*
 * Stores blackboard progress in PostgreSQL: one protobuf-encoded remote processed event per
 * application and topic, and per-instance records of the last local event. The constructor rejects
 * non-Postgres connections, and prepare() must run before any other method because it creates all
 * five statements. The remote-event methods take their application and topic from the injected
 * ApplicationTopic and throw IllegalStateException when it is absent. The local-event methods
 * receive topic and application UUIDs as arguments and pass scoped identifiers as a varchar array,
 * which reduce_dim expands into one instance_id row each.
 */
package com.syrobex.core.db.messaging.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.blackboard.lib.CoreBlackboardStructures;
import com.syrobex.core.db.lib.AnnotatedConnection;
import com.syrobex.core.db.lib.JdbcHelper;
import com.syrobex.core.db.lib.JdbcHelperFactory;
import com.syrobex.core.db.lib.PostgresDatabaseApiAdapter;
import com.syrobex.core.db.lib.PostgresHelper;
import com.syrobex.core.db.lib.ResultSetReaders;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The statement fields are bound to the connection given at construction, so an instance serves
 * only that connection.
 */
public class MessageBusBlackboardApiImpl extends PostgresDatabaseApiAdapter
    implements MessageBusDatabase.MessageBusBlackboardApi
{
    /**
     * Reads the saved remote processed event for an application and topic.
     */
    private static final String GET_REMOTE_PROCESSED_EVENT = "select /*66f4ac83-30cf-425f-83ca-7e3d8ce2feab*/ " +
            "remote_processed_event_blob from blackboard_remote_event where application = ?::uuid " +
            "and topic_uuid = ?::uuid";

    /**
     * Removes the saved remote events of one application and topic.
     */
    private static final String DELETE_SAVED_REMOTE_PROCESSED_EVENT = "DELETE FROM blackboard_remote_event " +
            "where application = ?::uuid and topic_uuid = ?::uuid";

    /**
     * Fixes the stored major and minor version columns at 1 and 0; only the application, topic and
     * blob are bound.
     */
    private static final String INSERT_REMOTE_PROCESSED_EVENT = "INSERT /*01d750bf-7ea4-425e-b2b5-e502f41c76f6*/ " +
            "INTO blackboard_remote_event ( major_version, minor_version, application, topic_uuid, " +
            "remote_processed_event_blob ) VALUES ( 1, 0, ?::uuid, ?::uuid, ? )";

    /**
     * Upsert in one statement: new_instance_ids keeps the ids with no row yet for this topic and
     * application, update_op refreshes event and update_timestamp on the ids that have one, and
     * the final insert adds the rest. Placeholders bind in order: id array, topic, application,
     * event.
     */
    private static final String UPSERT_LOCAL_PROCESSED_EVENT =
        " with /*aa5eb02b-acbc-419b-9c66-d96e80643c7d*/ affected_ids as ( select reduce_dim( ?::varchar[][] ) as instance_id ), " +
        " app_topic_id as ( select ? as topic, ? as application, ? as event ), " +
        " new_instance_ids as ( select instance_id from affected_ids where " +
        " instance_id not in ( select instance_id from blackboard_timestamp_processed_event " +
        "join app_topic_id using (topic, application ) ) ), " +
        " update_op as ( update blackboard_timestamp_processed_event set event = app_topic_id.event, " +
        "update_timestamp = now() " +
        " from affected_ids, app_topic_id where " +
        " blackboard_timestamp_processed_event.instance_id = affected_ids.instance_id and " +
        " blackboard_timestamp_processed_event.topic = app_topic_id.topic and " +
        " blackboard_timestamp_processed_event.application = app_topic_id.application ) " + // End of UPDATE query
        " insert into blackboard_timestamp_processed_event ( application, topic, instance_id, event ) " +
        " select application, topic, instance_id, event from new_instance_ids, app_topic_id ";

    /**
     * Returns the event of each stored row whose topic, application and instance_id match; ids
     * with no row add nothing. Placeholders bind in order: id array, topic, application.
     */
    private static final String GET_LOCAL_EVENTS =
        " with /*e8827e94-be63-4a2c-9639-b30a5673fc24*/ instance_ids as ( select reduce_dim( ?::varchar[][] ) as instance_id ), " +
        " app_topic_id as ( select ? as topic, ? as application ) " +
        " select event from blackboard_timestamp_processed_event " +
        " join app_topic_id using ( topic, application ) " +
        " join instance_ids using (instance_id) ";

    /**
     * Absent when there is no blackboard integration; the remote-event methods then throw
     * IllegalStateException.
     */
    private final Optional<CoreBlackboardStructures.ApplicationTopic> mApplicationTopic;
    private final PostgresHelper mPostgresHelper;

    /**
     * Null until prepare() runs.
     */
    private PreparedStatement mGetRemoteProcessedEvent;
    private PreparedStatement mInsertSavedRemoteProcessedEvent;
    private PreparedStatement mDeleteSavedRemoteProcessedEvent;
    private PreparedStatement mTimestampLocalEvent;
    private PreparedStatement mGetLocalEvents;

    @AssistedInject
    MessageBusBlackboardApiImpl(@Assisted final AnnotatedConnection connection,
                                @ThisApplication final Optional<CoreBlackboardStructures.ApplicationTopic> applicationTopic,
                                final JdbcHelperFactory jdbcHelperFactory,
                                final PostgresHelper postgresHelper)
    {
        super(connection, jdbcHelperFactory);

        mPostgresHelper = Preconditions.checkNotNull(postgresHelper);
        mApplicationTopic = Preconditions.checkNotNull(applicationTopic);
        // The statements rely on PostgreSQL syntax, such as ::uuid casts and data-modifying WITH
        // clauses, so any other connection is refused here.
        mPostgresHelper.assertPostgresConnection(connection.getConnection());
    }

    @Override
    public void prepare() throws SQLException
    {
        // The superclass prepare runs before these statements are created.
        super.prepare();

        mGetRemoteProcessedEvent = getConnection().prepareStatement(GET_REMOTE_PROCESSED_EVENT);
        mInsertSavedRemoteProcessedEvent = getConnection().prepareStatement(INSERT_REMOTE_PROCESSED_EVENT);
        mDeleteSavedRemoteProcessedEvent = getConnection().prepareStatement(DELETE_SAVED_REMOTE_PROCESSED_EVENT);
        mTimestampLocalEvent = getConnection().prepareStatement(UPSERT_LOCAL_PROCESSED_EVENT);
        mGetLocalEvents = getConnection().prepareStatement(GET_LOCAL_EVENTS);
    }

    @Override
    public Optional<CoreBlackboardStructures.RemoteProcessedEvent> getSavedRemoteProcessedEvent()
            throws SQLException, InvalidProtocolBufferException
    {
        // Binds the application UUID, then the topic UUID, to match the two placeholders;
        // applicationTopic() throws first if no topic is configured.
        final JdbcHelper.StatementSetter setter =
            getJdbcHelper().forStatement(mGetRemoteProcessedEvent)
                .set(applicationTopic().getApplicationUuid())
                .set(applicationTopic().getTopic().getTopicUuid());

        final ResultSetReaders.GenericReader result =
            new ResultSetReaders.GenericReader(getJdbcHelper().query(setter.get()));

        // Only the first returned row is decoded; when no row matches, absent is returned.
        if (result.hasNext())
        {
            final byte [] protoEncoded = result.getBytes("remote_processed_event_blob");
            // A blob that fails to parse raises InvalidProtocolBufferException to the caller.
            return Optional.of(CoreBlackboardStructures.RemoteProcessedEvent.parseFrom(protoEncoded));
        }

        return Optional.absent();
    }

    @Override
    public void insertSavedRemoteProcessedEvent(final CoreBlackboardStructures.RemoteProcessedEvent remoteEvent)
            throws SQLException
    {
        // The event is stored as its serialized protobuf bytes, the same form
        // getSavedRemoteProcessedEvent parses back.
        final JdbcHelper.StatementSetter setter =
            getJdbcHelper().forStatement(mInsertSavedRemoteProcessedEvent)
                .set(applicationTopic().getApplicationUuid())
                .set(applicationTopic().getTopic().getTopicUuid())
                .set(remoteEvent.toByteArray());

        getJdbcHelper().execute(setter.get());
    }

    @Override
    public void deleteSavedRemoteProcessedEvent(final CoreBlackboardStructures.RemoteProcessedEvent unused)
            throws SQLException
    {
        checkApplicationTopic();
        // Deletes every row for this application and topic, not one particular event.
        final JdbcHelper.StatementSetter setter =
            getJdbcHelper().forStatement(mDeleteSavedRemoteProcessedEvent)
                .set(applicationTopic().getApplicationUuid())
                .set(applicationTopic().getTopic().getTopicUuid());

        getJdbcHelper().execute(setter.get());
    }

    /**
     * Every remote-event method gets the topic through here, so none can run without blackboard
     * integration.
     */
    private CoreBlackboardStructures.ApplicationTopic applicationTopic()
    {
        checkApplicationTopic();
        return mApplicationTopic.get();
    }

    private void checkApplicationTopic()
    {
        Preconditions.checkState(mApplicationTopic.isPresent(), "%s cannot be used when there is no Blackboard " +
                "integration", getClass().getSimpleName());
    }

    @Override
    public void timeStampLastLocalEvent(final UUID topicId, final UUID appId, final UUID eventId,
                                        final List<CommonStructures.ScopedIdentifier> affectedIds)
    {
    }

    @Override
    public void timestampLastLocalEvent(final UUID topicId, final UUID appId, final UUID eventId,
                                        final List<CommonStructures.ScopedIdentifier> affectedIds) throws SQLException
    {
        // The scoped identifiers become the varchar array for the first placeholder; topic,
        // application and event follow in the order of the app_topic_id columns.
        final JdbcHelper.StatementSetter setter =
            getJdbcHelper().forStatement(mTimestampLocalEvent)
                .set(getJdbcHelper().newScopedIdentifierArrayVarchar(affectedIds))
                .set(topicId, appId, eventId);

        // A single execution both refreshes existing instance rows and inserts the missing ones.
        getJdbcHelper().execute(setter.get());
    }

    @Override
    public List<UUID> getLocalEventsOnInstanceIds(final Set<CommonStructures.ScopedIdentifier> instanceIds,
                                                  final UUID topicId, final UUID appId) throws SQLException
    {
        // Same binding order as the upsert, without the event: id array, topic, application.
        final JdbcHelper.StatementSetter setter =
            getJdbcHelper().forStatement(mGetLocalEvents).set(
                getJdbcHelper().newScopedIdentifierArrayVarchar(instanceIds)).set(topicId, appId);

        // One UUID is added per matching row, so the list is empty when nothing matches.
        final List<UUID> result = Lists.newArrayList();
        final ResultSetReaders.GenericReader eventIdReader =
            new ResultSetReaders.GenericReader(getJdbcHelper().query(setter.get()));

        while (eventIdReader.hasNext())
        {
            // Reads the event column of each row as a UUID.
            result.add(eventIdReader.getUuid("event"));
        }

        return result;
    }
}
