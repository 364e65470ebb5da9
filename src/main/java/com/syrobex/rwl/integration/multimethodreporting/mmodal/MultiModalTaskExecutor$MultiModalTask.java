package com.syrobex.rwl.integration.multimethodreporting.mmodal;

/**
 * Work run against a target object handed over by the executor.
 */
public interface MultiModalTaskExecutor$MultiModalTask {
	public Object execute(Object target) throws Exception;
}
