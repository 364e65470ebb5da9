package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.core.db.lib.DatabaseJobAdapter;
import com.syrobex.core.db.lib.DatabaseJobContext;
import com.syrobex.core.db.lib.DefaultUpdateJobContext;
import com.syrobex.core.db.lib.MessagingOnlyJob;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase;

import java.sql.SQLException;

import org.quartz.JobExecutionContext;

/**
 * Run once. Reset all message bus message service inboxes when the messaging system is starting up.
 * 
 * Allow the messaging system would start from a fresh state.
 * 
 */
@DatabaseJobContext(DefaultUpdateJobContext.class)
public class InitialInboxMaintenanceJob extends DatabaseJobAdapter implements MessagingOnlyJob<Void> {

	/**
	 * Runs once per service at startup to put in-progress messages back to new.
	 */
	private final EventRecorder mEventRecorder;
	private final ServiceAtApplication mThisService;

	@AssistedInject
	InitialInboxMaintenanceJob(@Assisted ServiceAtApplication thisService, EventRecorderFactory recorderFactory) {
		// Not null-checked, unlike the recorder factory; a null service fails in execute instead.
		mThisService = thisService;
		mEventRecorder = Preconditions.checkNotNull(recorderFactory).newEventRecorder(getClass());
	}

	/**
	 * Factory class for InitialInboxMaintenanceJob.
	 */
	public interface InitialInboxMaintenanceJobFactory {
		/**
		 * Get the initial inbox maintenance job.
		 * 
		 * @param thisService
		 *            service.
		 * @return job object.
		 */
		InitialInboxMaintenanceJob newJob(ServiceAtApplication thisService);
	}

	@Override
	public Void execute(JobExecutionContext context, MessageBusDatabase.MessageBusApi api) throws SQLException {
		mEventRecorder.info("2f115b00-ef12-41c6-940b-3189bbd35a31", "run initial inbox maintenance job");
		// Resets messages for the whole application, not just this service, so in-progress ones
		// are redelivered.
		api.resetInProgressMessageAsNew(mThisService.getApplication());
		return null;
	}
}
