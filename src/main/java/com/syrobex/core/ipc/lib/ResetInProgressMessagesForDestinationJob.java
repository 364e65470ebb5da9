/*
 * Database job, run in the DefaultUpdateJobContext named by its annotation, that asks the message
 * bus API to mark one destination's in-progress messages as new again. The destination is fixed at
 * creation through the assisted factory and must not be null.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.core.db.lib.DatabaseJobAdapter;
import com.syrobex.core.db.lib.DatabaseJobContext;
import com.syrobex.core.db.lib.DefaultUpdateJobContext;
import com.syrobex.core.db.lib.MessagingOnlyJob;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusApi;

import org.quartz.JobExecutionContext;

@DatabaseJobContext(DefaultUpdateJobContext.class)
public class ResetInProgressMessagesForDestinationJob extends DatabaseJobAdapter implements MessagingOnlyJob<Void> {

    private final ServiceAtApplication mDestination;

    @AssistedInject
    public ResetInProgressMessagesForDestinationJob(@Assisted ServiceAtApplication destination) {
        mDestination = Preconditions.checkNotNull(destination);
    }

    @Override
    public Void execute(JobExecutionContext context, MessageBusApi api) throws Exception {
        // All the work is this single API call; the job returns null because its result type is
        // Void.
        api.resetInProgressMessageAsNewByDest(mDestination);
        return null;
    }

    public interface ResetInProgressMessagesForDestinationJobFactory {

        ResetInProgressMessagesForDestinationJob newJob(ServiceAtApplication destination);

    }
}
