/*
 * Reads at most one unread command per run from the message bus inbox of one service, writes it to
 * the local IPC channel, and reschedules itself through Quartz. execute drives tryRun and turns
 * either its Outcome or an SQL or IPC failure into a delay through the two reschedule methods.
 * Once a message is found, the job group is paused before the write so no second message is read
 * for this service while one is outstanding. The write's listener resumes the group only if the
 * write fails. Commands sent are recorded with their channel in a shared map keyed by command
 * UUID.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.common.utilities.lib.ThisMailbox;
import com.syrobex.core.db.lib.CoreDbmsHelper;
import com.syrobex.core.db.lib.DatabaseJobAdapter;
import com.syrobex.core.db.lib.DatabaseJobContext;
import com.syrobex.core.db.lib.DbStructures;
import com.syrobex.core.db.lib.DbmsAvailabilityMap;
import com.syrobex.core.db.lib.DbmsNotConfiguredException;
import com.syrobex.core.db.lib.DefaultUpdateJobContext;
import com.syrobex.core.db.lib.MessagingOnlyJob;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase;
import com.syrobex.core.db.messaging.lib.ResultSetReaders;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.scheduling.lib.JobKeyFactory;
import com.syrobex.core.scheduling.lib.JobPauseHelper;
import com.syrobex.core.scheduling.lib.JobReschedulingHelper;
import com.syrobex.core.scheduling.lib.JobReschedulingHelperFactory;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

/**
 * Inbox Reading Job. It reads a single unread command from the Inbox for a given service and dispatches it to the
 * attached local IPC handler. It will then pause itself before exiting to prevent further messages from being delivered
 * before the current one.
 * 
 */
@DatabaseJobContext(DefaultUpdateJobContext.class)
public class InboxReaderJob extends DatabaseJobAdapter implements MessagingOnlyJob<Void>, MessageReadingJob {

	/**
	 * Result of a run that ended without an exception, decided in the order tryRun checks: slave
	 * mailbox first, then an empty inbox, else a command was written.
	 */
	private enum Outcome {
		MESSAGE_SENT,
		IDLE,
		IS_SLAVE
	}
	/**
	 * Delays in seconds for the next read: 5 when the inbox was empty, 60 while the mailbox is a
	 * slave.
	 */
	private static final int IDLE_DELAY_SECONDS = 5;

	private static final int IS_SLAVE_DELAY_SECONDS = 60;

	/**
	 * Error delays chosen by getDelay: 60 s after a database error, 2 s after an IPC error, none
	 * after InvalidProtocolBufferException.
	 */
	private static final int SQL_ERROR_DELAY_SECONDS = 60;
	private static final int IPC_ERROR_DELAY_SECONDS = 2;
	private static final int NO_DELAY = 0;
	private final JobReschedulingHelperFactory mJobRescheduler;
	private final EventRecorder mEventRecorder;
	private final ServiceAtApplication mThisService;
	private final IpcCheckedProvider<Channel> mLocalChannelProvider;
	private final UUID mMailbox;
	private final DbmsAvailabilityMap mDbmsAvailabilityMap;
	private final CoreDbmsHelper mDbmsHelper;
	private final IpcHelper mIpcHelper;
	private final JobKey mJobIdentity;
	private final TriggerKey mTriggerIdentity;
	private final JobPauseHelper mJobPauseHelper;
	/**
	 * Injected and shared; writes here synchronize on the map itself, and a command's entry is
	 * removed here only when its write fails.
	 */
	private final Map<UUID, PamAndChannel> mActiveCommands;

	@AssistedInject
	InboxReaderJob(
			@Assisted ServiceAtApplication thisService,
			JobKeyFactory keyTool,
			@ThisMailbox UUID mailbox,
			IpcCheckedProvider<Channel> localChannelProvider,
			JobReschedulingHelperFactory helperFactory,
			JobPauseHelper jobPauseHelper,
			DbmsAvailabilityMap dbmsAvailabilityMap,
			CoreDbmsHelper coreDbmsHelper,
			IpcHelper ipcHelper,
			EventRecorderFactory recorderFactory, Map<UUID, PamAndChannel> activeCommands) {

		mLocalChannelProvider = Preconditions.checkNotNull(localChannelProvider);
		mMailbox = Preconditions.checkNotNull(mailbox);
		mThisService = Preconditions.checkNotNull(thisService);
		mEventRecorder = Preconditions.checkNotNull(recorderFactory).newEventRecorder(getClass());
		mDbmsAvailabilityMap = Preconditions.checkNotNull(dbmsAvailabilityMap);
		mDbmsHelper = Preconditions.checkNotNull(coreDbmsHelper);
		mJobRescheduler = Preconditions.checkNotNull(helperFactory);
		mIpcHelper = Preconditions.checkNotNull(ipcHelper);
		mJobPauseHelper = Preconditions.checkNotNull(jobPauseHelper);
		// Both keys derive from the service and this class, which lets pauseJob and resumeJob
		// check that the running context belongs to this job.
		mJobIdentity = keyTool.jobKeyForService(mThisService, getClass());
		mTriggerIdentity = keyTool.triggerKeyForJob(mJobIdentity);
		mActiveCommands = Preconditions.checkNotNull(activeCommands);
	}

	/**
	 * Inbox Reader Factory.
	 * 
	 *
	 */
	public interface InboxReaderJobFactory {
		/**
		 * Instantiate a new InboxReaderJob.
		 * @param service The service (along with application) for which to read commands.
		 * @return An inbox reader for the given service.
		 */
		public InboxReaderJob newJob(ServiceAtApplication service);
	}

	@Override
	public JobKey getJobIdentity() {
		return mJobIdentity;
	}

	@Override
	public TriggerKey getTriggerIdentity() {
		return mTriggerIdentity;
	}

	/**
	 * SQL errors are rescheduled after 60 s and rethrown, IPC errors after 2 s and swallowed; a
	 * JobExecutionException or unchecked exception from tryRun is not rescheduled here.
	 */
	@Override
	public Void execute(JobExecutionContext context, MessageBusDatabase.MessageBusApi messagebus) throws SQLException, JobExecutionException {
		Outcome result;
		try {
			result = tryRun(messagebus, context);
		} catch (SQLException e) {
			reschedule(context, e);
			throw e;
		} catch (IpcException e) {
			reschedule(context, e);
			return null;
		}
		reschedule(result, context);
		return null;
	}

	private Outcome tryRun(MessageBusDatabase.MessageBusApi messagebus, JobExecutionContext context) throws SQLException,
	JobExecutionException, IpcException {

		// The slave check comes first, so no local connection is requested while the mailbox is a
		// slave.
		if (isSlaveMailbox()) {
			return Outcome.IS_SLAVE;
		}

		Channel channel;
		try {
			channel = mLocalChannelProvider.get();
		} catch (InterruptedException e) {
			// The interrupt flag is restored and the job fails without rescheduling, because
			// execute does not catch JobExecutionException.
			Thread.currentThread().interrupt();
			throw new JobExecutionException("Connection attempt to '" + mThisService.toString()
					+ "' was interrupted and will not be retried", e);
		}

		// The channel is obtained before this call, so a failed connection means this run never
		// touches the inbox.
		ResultSetReaders.MessageReader msg = messagebus.getOldestUnreadMessage(mThisService);
		if (null == msg) {
			return Outcome.IDLE;
		}

		// Pausing before the write matters: if the write failed and its listener resumed before a
		// later pause, the reader would stay paused with nothing to resume it.
		pauseJob(context);

		ProtobufAndMetadata pam = msg.asByteStringAndMetadata();
		// Stored before the write starts, so the entry already exists when the write's listener
		// runs.
		synchronized (mActiveCommands){
			 mActiveCommands.put(pam.getMetadata().getRequest().getCommandUuid(), new PamAndChannel(pam, channel));
		}
		// On a successful write the job stays paused and the entry stays in mActiveCommands.
		mIpcHelper.writeWithThrowingListener(channel, pam).addListener(resumeJobListener(context,pam.getMetadata().getRequest().getCommandUuid()));
		return Outcome.MESSAGE_SENT;
	}

	private ChannelFutureListener resumeJobListener(final JobExecutionContext context, final UUID commandId) {
		return new ChannelFutureListener() {
			public void operationComplete(ChannelFuture future) {
				if (future.isSuccess()) {
					return;
				}
				// A failed write drops the command's entry and resumes the group so a later run
				// can read again.
				mActiveCommands.remove(commandId);
				resumeJob(context);
			}
		};
	}

	private boolean isSlaveMailbox() {
		DbmsAvailabilityMap.DbmsAvailabilityInfo info;
		try {
			info = mDbmsAvailabilityMap.getLastKnownDbmsInfo(mMailbox);
		} catch (DbmsNotConfiguredException e) {
			mEventRecorder.warn(
					"3048be08-54e2-46c9-a8a1-0529e5a0b68c",
					e,
					"Unable to retrieve DBMS information for {1}. Assuming this mailbox is not a slave",
					mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mMailbox));
			// A mailbox without DBMS configuration is treated as not a slave, so reading
			// continues, with a warning logged on each run.
			return false;
		}

		DbStructures.DbmsConfiguration dbms = info.getConfiguration();
		boolean isSlave = mDbmsHelper.isSlave(dbms);
		// Only a slave result is logged, so this event repeats about every 60 s while the mailbox
		// stays a slave.
		if (isSlave) {
			mEventRecorder.info(
					"a1064f08-9a85-42a9-8748-a1d5dd8d7d7d",
					"Mailbox {1} is considered a slave and this application will not read from its message bus. The mailbox configuration retrieved is:\n{2}",
					mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mMailbox),
					mEventRecorder.newArgument(InfrastructureDomain.configuration, dbms));
		}

		return isSlave;
	}

	private void handleReschedulingFailure(JobExecutionContext context, SchedulerException e) {
		mEventRecorder.error(
				"9e4ab26d-685c-4940-8c69-491b5c404685",
				e,
				"Unable to reschedule Inbox Reader for {1} with context {2}. Messages will not be read anymore",
				mEventRecorder.newArgument(InfrastructureDomain.service, mThisService),
				mEventRecorder.newArgument("context", context.getMergedJobDataMap()));
	}

	/**
	 * Maps an Outcome to the next firing: immediately after a send, 5 s when idle, 60 s for a
	 * slave; a SchedulerException is logged and not rethrown.
	 */
	private void reschedule(Outcome outcome, JobExecutionContext context) {
		JobReschedulingHelper rescheduler = mJobRescheduler.newHelper(context);
		try {
			switch (outcome) {
			case MESSAGE_SENT:
				// No delay is needed because the pause taken before the write is what keeps the
				// next message from being read early.
				rescheduler.rescheduleImmediately();
				break;
			case IDLE:
				rescheduler.rescheduleInSeconds(IDLE_DELAY_SECONDS);
				break;
			case IS_SLAVE:
				rescheduler.rescheduleInSeconds(IS_SLAVE_DELAY_SECONDS);
				break;
			// An Outcome value added without a case throws IllegalStateException here, which the
			// SchedulerException catch does not handle.
			default:
				throw new IllegalStateException("Unreachable");
			}
		} catch (SchedulerException e) {
			handleReschedulingFailure(context, e);
		}
	}

	/**
	 * Stop further messages from being sent to the service until the currently processed one is done.
	 */
	private void pauseJob(JobExecutionContext context) {
		// A context for another job throws IllegalStateException, which escapes tryRun without
		// rescheduling.
		Preconditions.checkState(getJobIdentity().equals(context.getJobDetail().getKey()));

		try {
			mJobPauseHelper.pauseJobGroup(getJobIdentity());
		} catch (SchedulerException exception) {
			// A failed pause is only logged and the message is still written, so several messages
			// may be in flight for the service.
			mEventRecorder.error("6dc0f3b8-c181-4a7a-b5ba-38d0401d0796",
					exception,
					"Unable to pause the inbox reader for service {1} at {2}. There might be multiple message in progress at the same time.",
					mEventRecorder.newArgument(InfrastructureDomain.service, mThisService.getService()),
					mEventRecorder.newArgument(InfrastructureDomain.applicationUuid, mThisService.getApplication()));
		}
	}

	/**
	 * Allow the future message to be delivered to the service.
	 */
	private void resumeJob(JobExecutionContext context) {
		Preconditions.checkState(getJobIdentity().equals(context.getJobDetail().getKey()));

		try {
			mJobPauseHelper.resumeJobGroup(getJobIdentity());
		} catch (SchedulerException exception) {
			// If resuming fails the group stays paused and this reader takes no further messages;
			// the failure is only logged.
			mEventRecorder.error("6dc0f3b8-c181-4a7a-b5ba-38d0401d0796",
					exception,
					"Unable to resume the inbox reader for service {1} at {2}. Messages will not be read anymore.",
					mEventRecorder.newArgument(InfrastructureDomain.service, mThisService.getService()),
					mEventRecorder.newArgument(InfrastructureDomain.applicationUuid, mThisService.getApplication()));
		}
	}

	@Override
	public final void reschedule(JobExecutionContext context, Exception e) {
		// getDelay runs first, so an exception type it does not know throws
		// IllegalArgumentException and nothing is rescheduled.
		int delaySeconds = getDelay(e);
		Trigger trigger;
		try {
			trigger = mJobRescheduler.newHelper(context).rescheduleInSeconds(delaySeconds);
		} catch (SchedulerException se) {
			// Only the scheduling failure is logged here; the original error e is not recorded.
			handleReschedulingFailure(context, se);
			return;
		}
		mEventRecorder.error(
				"b410f2de-0f02-409b-8191-85b32a001b3f",
				e,
				"Error while reading from Inbox for {1}, rescheduling for {2}",
				mEventRecorder.newArgument(InfrastructureDomain.service, mThisService),
				mEventRecorder.newArgument(InfrastructureDomain.dateTime, trigger.getNextFireTime()));
	}

	private int getDelay(Exception e) {
		if (e instanceof SQLException) {
			return SQL_ERROR_DELAY_SECONDS;
		} else if (e instanceof IpcException) {
			return IPC_ERROR_DELAY_SECONDS;
		} else if (e instanceof InvalidProtocolBufferException) {
			return NO_DELAY;
		} else {
			throw new IllegalArgumentException("No delay is configured for the unexpected exception of type '"
					+ e.getClass().getName() + "'");
		}
	}

	@Override
	public UUID getMailbox() {
		return mMailbox;
	}

	@Override
	public ServiceAtApplication getService() {
		return mThisService;
	}
}
