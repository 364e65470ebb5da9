/*
 * Output policy that drops blacklisted log events: an event is written only if the injected
 * predicate rejects its id.
 */
package com.syrobex.core.eventrecording.lib;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecordingMdc;
import com.syrobex.common.eventrecording.lib.LogEventPolicy;

import java.util.UUID;

class BlacklistLogEventPolicy
    implements LogEventPolicy
{
    private final Predicate<UUID> mBlacklitsPredicate;

    @Inject
    BlacklistLogEventPolicy( @LogEventPolicy.LogEntryIdBlacklist final Predicate<UUID> blacklitsPredicate )
    {
        mBlacklitsPredicate = Preconditions.checkNotNull( blacklitsPredicate );
    }

    @Override
    public boolean evaluateOutputPolicy( final int logLevel, final Object[] logEvent, final EventRecordingMdc recorderMdc )
    {
        // Element 1 of the event array must hold the event's UUID. The log level and MDC play no
        // part. The method returns true, meaning write, when the predicate answers false.
        return !mBlacklitsPredicate.apply( ( (UUID)logEvent[1] ) );
    }

}
