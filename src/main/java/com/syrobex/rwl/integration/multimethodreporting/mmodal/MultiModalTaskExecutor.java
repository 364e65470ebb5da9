/*
 * Runs work and returns its result, either a plain Callable or a
 * MultiModalTaskExecutorMultiModalTask applied to a target; both forms may throw
 * MultiModalCommunicationException.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import com.syrobex.lib.mmodal.MultiModalCommunicationException;

import java.util.concurrent.Callable;

public interface MultiModalTaskExecutor {
	public Object execute(MultiModalTaskExecutorMultiModalTask multiModalTask, Object target) throws MultiModalCommunicationException;

	public Object execute(Callable task) throws MultiModalCommunicationException;
}
