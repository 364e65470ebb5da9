package com.syrobex.core.scheduling.lib;

import org.quartz.JobKey;

/**
 * Implemented by jobs that expose their job identity.
 */
public interface IdentifiedJob {
	/** @return The value passed in to this quartz job that can be used to uniquely identify this job instance. */
	JobKey getJobIdentity();
}
