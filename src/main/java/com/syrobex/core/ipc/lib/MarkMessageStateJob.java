/*
 * A database job that sets one message's state in the message bus, built from a message ID and the
 * target state.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.core.db.lib.DatabaseJobAdapter;
import com.syrobex.core.db.lib.DatabaseJobContext;
import com.syrobex.core.db.lib.DefaultUpdateJobContext;
import com.syrobex.core.db.lib.MessagingOnlyJob;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusApi;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageState;

import java.sql.SQLException;
import java.util.UUID;

import org.quartz.JobExecutionContext;

/**
 * A job that updates a message's state in the message bus database.
 */
@DatabaseJobContext(DefaultUpdateJobContext.class)
public class MarkMessageStateJob extends DatabaseJobAdapter implements MessagingOnlyJob<Void> {

    public interface MarkMessageStateJobFactory {
        MarkMessageStateJob newJob(UUID msgId, MessageState newStatus);
    }

    private final UUID mMsgId;
    private final MessageState mNewStatus;

    @AssistedInject
    public MarkMessageStateJob(@Assisted UUID msgId, @Assisted MessageState newStatus) {
        // Null arguments fail when the job is created rather than when it runs.
        mMsgId = checkNotNull(msgId);
        mNewStatus = checkNotNull(newStatus);
    }

    @Override
    public Void execute(JobExecutionContext context, MessageBusApi api) throws SQLException {
        // The job has no result of its own, so it returns null as its Void value.
        api.testAndSetStatusIfNot(mMsgId, mNewStatus);

        return null;
    }
}
