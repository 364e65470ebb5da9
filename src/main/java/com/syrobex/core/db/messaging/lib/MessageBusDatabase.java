/*
 * Declares the message bus database contract: a Database that hands out four API facets by
 * interface type, one each for messaging, blackboard events, LISTEN/NOTIFY notifications and
 * schema administration. MessageBusDatabaseImpl builds all four facets on one connection and
 * prepares them together. The schema resource paths below are registered by
 * MessageBusDatabaseResourceModule and injected under the MessageBusSchemaResource qualifier.
 * Report value types describe queue contents per destination. MessageState fixes the integer code
 * stored for each message status.
 */
package com.syrobex.core.db.messaging.lib;

import com.google.common.base.Optional;
import com.google.common.collect.ListMultimap;
import com.google.inject.BindingAnnotation;
import com.google.protobuf.InvalidProtocolBufferException;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.ScopedIdentifier;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.core.blackboard.lib.CoreBlackboardStructures.RemoteProcessedEvent;
import com.syrobex.core.db.lib.Database;
import com.syrobex.core.db.lib.DatabaseApi;
import com.syrobex.core.db.lib.SchemaAdministrationApi;
import com.syrobex.core.db.messaging.lib.ResultSetReaders.MessageReader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.BigInteger;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface MessageBusDatabase extends Database {
	/**
	 * Resource names of the schema scripts; every one of these nine constants is registered as a
	 * versioned text resource in MessageBusDatabaseResourceModule, so a new script needs both a
	 * constant here and an entry there.
	 */
	static final String MESSAGE_BUS_INITIAL_SCHEMA_RESOURCE = "schemas/messaging/message_bus";
	static final String ADD_COMMAND_ID_INDEX_ON_RECEIVER_STATE_RESOURCE = "schemas/messaging/add_command_id_index_on_receiver_state";
	static final String ADD_COMMAND_ID_INDEX_RESOURCE = "schemas/messaging/add_command_id_index";
	static final String ADD_COMMANDS_TO_DELETE_INDEX_RESOURCE = "schemas/messaging/add_commands_to_delete_index";
	static final String ADD_MARK_IN_PROGRESS_INDEX_RESOURCE = "schemas/messaging/add_mark_in_progress_index";
	static final String ADD_BLACKBOARD_REMOTE_EVENT_RESOURCE = "schemas/messaging/add_blackboard_remote_event";
	static final String ADD_BLACKBOARD_TIMESTAMP_LOCAL_EVENT_RESOURCE = "schemas/messaging/add_blackboard_timestamp_local_event";
	static final String ADD_UNSET_INDEX_RESOURCE = "schemas/messaging/add_unsent_index";
	static final String ADD_REPORT_ON_STATE_INDEX_RESOURCE = "schemas/messaging/add_report_on_state_index";
	
	
	/**
	 * Schema name for the message bus, kept separate from the script resource paths above.
	 */
	public static final String SCHEMA_MESSAGE_BUS = "message_bus";
	/**
	 * Channel names passed to MessageBusNotificationApi.startListeningOnChannel; notifications
	 * arriving on them come back from consumeReceivedNotifications keyed by this same name.
	 */
	public static final String SENDER_NOTIFICATION_CHANNEL = "message_sender_channel";
	public static final String RECEIVER_NOTIFICATION_CHANNEL = "message_receiver_channel";

	/**
	 * Blackboard facet: keeps a saved RemoteProcessedEvent that can be read, inserted and deleted,
	 * and records local events against scoped identifiers for later lookup by organization and
	 * entity.
	 */
	public static interface MessageBusBlackboardApi extends DatabaseApi {
	
		Optional<RemoteProcessedEvent> getSavedRemoteProcessedEvent() throws SQLException, InvalidProtocolBufferException;
		void insertSavedRemoteProcessedEvent(RemoteProcessedEvent mRemoteEvent) throws SQLException;
		void deleteSavedRemoteProcessedEvent(RemoteProcessedEvent mRemoteEvent) throws SQLException;
		void timeStampLastLocalEvent(UUID orgId, UUID entityId, UUID eventId, List<ScopedIdentifier> ids) throws SQLException;
		void timestampLastLocalEvent(UUID orgId, UUID entityId, UUID eventId, List<ScopedIdentifier> ids) throws SQLException;
		List<UUID> getLocalEventsOnInstanceIds(Set<ScopedIdentifier> ids, UUID orgId, UUID entityId) throws SQLException;
	}
	
	/**
	 * Messaging facet: sender and receiver rows are created from CommandMetadata plus a raw
	 * payload and addressed by a BigInteger row id. Status changes take either that row id or a
	 * command UUID, and reports group queue contents by ServiceAtApplication.
	 */
	public static interface MessageBusApi extends DatabaseApi {
		BigInteger newMessageSender(CommandMetadata mMetadata, byte[] payload) throws SQLException;
		void notifyMessageSent(ServiceAtApplication dest) throws SQLException;
		
		BigInteger newMessageReceiver(CommandMetadata mMetadata, byte[] payload) throws SQLException;
		void notifyMessageReceived(ServiceAtApplication orig) throws SQLException;
		
		boolean removeMessage(BigInteger id) throws SQLException;
		MessageReader getEarliestUnsentMessage(ServiceAtApplication dest) throws SQLException;
		
		Map<ServiceAtApplication, MessageQueueReportValues> getUnsentMessageReport(Optional<Instant> maxTimestamp) throws SQLException;
		Map<ServiceAtApplication, MessageQueueReportValues> getUnreadMessageReport(Optional<Instant> maxTimestamp) throws SQLException;
		Map<ServiceAtApplication, MessageQueueReportValues> getOutgoingErrorReport(Optional<Instant> maxTimestamp) throws SQLException;
		Map<ServiceAtApplication, MessageQueueReportValues> getIncomingErrorReport(Optional<Instant> maxTimestamp) throws SQLException;
		List<MessageQueueStateBasedReportValues> getStateBasedReport() throws SQLException;
		
		boolean markSentMessageAsAcked(UUID id) throws SQLException;
		boolean markSentMessageAsError(UUID id) throws SQLException;
		boolean markReceivedMessageAsError(UUID id) throws SQLException;
		boolean markSentMessageAsInTransit(BigInteger id) throws SQLException;
		boolean markReceivedMessageAsNew(UUID id) throws SQLException;
		
		MessageReader getMessage(BigInteger id) throws SQLException;
		
		void deleteOldSentMessages(Instant status_updated_before) throws SQLException;
		
		void deleteOldReceivedMessages(Instant last_status_updated_before) throws SQLException;
		
		public List<BigInteger> getOldInTransitMessages(Instant time, ServiceAtApplication destination) throws SQLException;
		public Set<ServiceAtApplication> getDestinationSet() throws SQLException;
		
		int sendLocally(ServiceAtApplication origin) throws SQLException;
		MessageReader getOldestUnreadMessage(ServiceAtApplication origin) throws SQLException;
		boolean hasUnprocessedReceivedMessages(ServiceAtApplication origin) throws SQLException;
		boolean hasUnprocessedSentMessages(UUID commandId) throws SQLException;
		boolean markReceivedMessageAsRead(BigInteger id) throws SQLException;
		void testAndSetStatusIfNot(UUID commandId, MessageState returnOldState) throws SQLException;
		MessageReader getAllMessageHeaders(int countOfCreatedAtMins) throws SQLException;
		MessageReader getAllUnprocessedMessageHeaders() throws SQLException;
		MessageReader getMessagesById(List<UUID> ids) throws SQLException;
		int deleteAckedAndReadMessages() throws SQLException;
		int deleteMessageById(UUID id) throws SQLException;
		void resetInProgressMessageAsNew(UUID commandId) throws SQLException;
		void resetInProgressMessageAsNewByDest(ServiceAtApplication dest) throws SQLException;
		void resetInTransitMessageAsNew(ServiceAtApplication dest) throws SQLException;
		void resetInTransitMessageAsNew(UUID commandId) throws SQLException;
	}
	
	/**
	 * Notification facet. As the implementation shows, a listener first subscribes with
	 * startListeningOnChannel, then blocks in waitForData, then drains with
	 * consumeReceivedNotifications.
	 */
	public static interface MessageBusNotificationApi extends DatabaseApi {
		public void waitForData() throws SQLException;
		public ListMultimap<String, MessageBusNotification> consumeReceivedNotifications() throws SQLException;
		
		public void startListeningOnChannel(String notificationName) throws SQLException;
		public void stopListeningOnChannel(String notificationName) throws SQLException;
		public void stopListeningOnAllChannels() throws SQLException;
	}
	
	/**
	 * Administration facet: createInitialSchema sets up the schema, and each add method applies
	 * one of the script resources declared above.
	 */
	public static interface MessageBusAdministration extends SchemaAdministrationApi {
		void createInitialSchema(UUID applicationinstanceDescriptor, String numberOfMinutesToRetainSentAndClaimed) throws SQLException;
		
		void endInitialMigration() throws SQLException;
		
		void addCommandIdIndex(boolean isbuild) throws SQLException;
		
		void addCommandIdIndexOnReceiverState(boolean isbuild) throws SQLException;
		
		void addCommandsToDeleteIndex(boolean isbuild) throws SQLException;
		
		void addMarkInProgressIndex(boolean isbuild) throws SQLException;
		
		void addUnsentIndex(boolean isbuild) throws SQLException;
		
		void addReportOnStateIndex(boolean isbuild) throws SQLException;
		
		void addBlackboardRemoteEvent() throws SQLException;

		void addBlackboardTimestampLocalEventAndReduceDimFunc() throws SQLException;
		

		int deleteAckedAndReadMessages(int olderThanNumberOfMinutes) throws SQLException;
	}
	
	/**
	 * Report row that also carries the sender and receiver states it was grouped by; either state
	 * may be absent.
	 */
	public static interface MessageQueueStateBasedReportValues extends MessageQueueReportValues {
		public Optional<MessageState> senderState();
		public Optional<MessageState> receiverState();
	}
	
	/**
	 * Aggregate for one destination: how many messages match, plus the oldest and most recent
	 * timestamps among them.
	 */
	public static interface MessageQueueReportValues {
		public ServiceAtApplication getDestination();
		public int getCount();
		public Instant getOldestTimestamp();
		public Instant getMostRecentTimestamp();
	}

	/**
	 * One received notification: the channel name it arrived on and its payload string.
	 */
	public static interface MessageBusNotification {
		public String getNotificationName();
		public String getNotificationParameter();
	}
	
	/**
	 * The numeric codes are fixed in the constructor and do not depend on declaration order, so
	 * reordering or inserting constants leaves the stored values unchanged.
	 */
	public static enum MessageState {
		NEW_MSG(1), IN_TRANSIT(2), ACKED(3), READ(4), ERROR(5), IN_PROGRESS(6);

		private int mValue;

		private MessageState(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
		/**
		 * Inverse of getValue. For example, lookup(3) returns ACKED, while any value outside 1 to
		 * 6 (such as 0 or 7) returns null, so callers must check for null. It is package-private,
		 * so only this package can decode stored codes.
		 */
		static MessageState lookup(int val) {
			switch (val) {
			case 1:
				return NEW_MSG;
			case 2:
				return IN_TRANSIT;
			case 3:
				return ACKED;
			case 4:
				return READ;
			case 5:
				return ERROR;
			case 6:
				return IN_PROGRESS;
			default:
				return null;
			}
		}

	};

	/**
	 * Guice qualifier for the ResourceBundle provided by MessageBusDatabaseResourceModule; runtime
	 * retention lets Guice see it when resolving injection points.
	 */
	@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	@BindingAnnotation
	public static @interface MessageBusSchemaResource {
	}
}
