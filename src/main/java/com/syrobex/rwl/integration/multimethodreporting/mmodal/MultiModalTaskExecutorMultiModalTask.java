/*
 * A unit of work that an executor runs against a target it supplies, returning any result.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

public interface MultiModalTaskExecutorMultiModalTask {
	public Object execute(Object target) throws Exception;
}
