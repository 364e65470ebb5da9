/*
 * Contract for an identified, trigger-identified scheduled job that exposes a service and a
 * mailbox UUID.
 */
package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.core.scheduling.lib.IdentifiedJob;
import com.syrobex.core.scheduling.lib.IdentifiedTriggerJob;

import java.util.UUID;

public interface MessageReadingJob extends IdentifiedJob, IdentifiedTriggerJob {
    ServiceAtApplication getService();

    UUID getMailbox();
}
