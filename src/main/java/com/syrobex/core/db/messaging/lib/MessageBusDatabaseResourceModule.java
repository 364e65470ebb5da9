/*
 * Guice module whose only binding is a singleton ResourceBundle of the message bus schema scripts,
 * qualified with MessageBusSchemaResource so it does not clash with other ResourceBundle bindings.
 */
package com.syrobex.core.db.messaging.lib;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;

public class MessageBusDatabaseResourceModule extends AbstractModule {

	@Override
	protected void configure() {
	}

	@Provides
	@Singleton
	@MessageBusDatabase.MessageBusSchemaResource
	ResourceBundle getSchemaResources(
		ResourceBundleBuilder builder) {

		// Registers all nine schema resource constants from MessageBusDatabase; a script left out
		// here is absent from the injected bundle.
		return builder
				.addVersionedTextResource(MessageBusDatabase.MESSAGE_BUS_INITIAL_SCHEMA_RESOURCE)
				.addVersionedTextResource(MessageBusDatabase.ADD_COMMAND_ID_INDEX_RESOURCE)
				.addVersionedTextResource(MessageBusDatabase.ADD_COMMAND_ID_INDEX_ON_RECEIVER_STATE_RESOURCE)
				.addVersionedTextResource(MessageBusDatabase.ADD_COMMANDS_TO_DELETE_INDEX_RESOURCE)
				.addVersionedTextResource(MessageBusDatabase.ADD_MARK_IN_PROGRESS_INDEX_RESOURCE)
				.addVersionedTextResource(MessageBusDatabase.ADD_BLACKBOARD_REMOTE_EVENT_RESOURCE)
				.addVersionedTextResource(MessageBusDatabase.ADD_UNSET_INDEX_RESOURCE)
				.addVersionedTextResource(MessageBusDatabase.ADD_REPORT_ON_STATE_INDEX_RESOURCE)
				.addVersionedTextResource(MessageBusDatabase.ADD_BLACKBOARD_TIMESTAMP_LOCAL_EVENT_RESOURCE)
				.build();
	}
}
