/*
 * Job marker type carrying Quartz's @DisallowConcurrentExecution, which forbids concurrent runs of
 * one job definition.
 */
package com.syrobex.core.scheduling.lib;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;

@DisallowConcurrentExecution
public interface NonSimultaneousJob extends Job {}
