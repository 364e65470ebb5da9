package com.syrobex.core.scheduling.lib;

import org.quartz.TriggerKey;

/**
 * Implemented by jobs that expose the identity of the trigger that fired them.
 */
public interface IdentifiedTriggerJob {
	/** @return The trigger key passed in to this quartz job. */
	TriggerKey getTriggerIdentity();
}
