/*
 * Extends OrderLinkingService1 with batch and predefined-link queries; both take and return raw
 * Lists, so the compiler does not check element types.
 */
package com.syrobex.orderlinkingservice.lib;

import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.worklistservice.lib.exception.WorklistQueryServiceException;

import java.util.List;

public interface OrderLinkingService2 extends OrderLinkingService1 {
	
	List queryPredefinedLinking(List predefinedLinkEntries) throws WorklistQueryServiceException, ServiceException;
	
	List queryLinkingInformationBatch(List workflowItemIds) throws WorklistQueryServiceException, ServiceException;
}
