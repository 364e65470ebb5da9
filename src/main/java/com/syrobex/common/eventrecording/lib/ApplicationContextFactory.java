package com.syrobex.common.eventrecording.lib;

import com.google.inject.assistedinject.Assisted;

import java.util.UUID;

/**
 * Builds the application context of a running application.
 */
public interface ApplicationContextFactory {

    ApplicationContext create(@Assisted("applicationName") String applicationName,
            @Assisted("applicationId") UUID applicationId, @Assisted("hostId") UUID hostId);
}
