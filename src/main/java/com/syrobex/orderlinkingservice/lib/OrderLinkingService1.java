/*
 * Order-linking remote API with one query that takes a WorkflowItemId; it returns a raw List and
 * may throw either exception type.
 */
package com.syrobex.orderlinkingservice.lib;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.worklistservice.lib.exception.WorklistQueryServiceException;

import java.util.List;

public interface OrderLinkingService1 {
	
	List queryLinkingInformation(WorkflowItemId workflowItemId) throws WorklistQueryServiceException, ServiceException;
}
