/*
 * Singleton application protocol for OrderLinkingService2 at minor version "0". It registers the
 * same WorkflowItemId transfer class and worklist query exception as OrderLinkingProtocol1, and
 * only the reported service API differs. OrderLinkingClient lists it ahead of
 * OrderLinkingProtocol1.
 */
package com.syrobex.orderlinkingservice.lib;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.transferobject.orderlinking.WorkflowItemIdTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.worklistservice.lib.exception.WorklistQueryServiceException;

public class OrderLinkingProtocol2 extends AbstractApplicationProtocol {

	private static final String MINOR_VERSION = "0";
	private static OrderLinkingProtocol2 INSTANCE = new OrderLinkingProtocol2();
	
	private OrderLinkingProtocol2() {
		addTransferClass(WorkflowItemId.class, WorkflowItemIdTransferObject1.class);
		addException(WorklistQueryServiceException.class);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Class getServiceApi() {
		// OrderLinkingService2 extends OrderLinkingService1, so this API adds two list queries.
		return OrderLinkingService2.class;
	}

	@Override
	public String getMinorVersion() {
		return MINOR_VERSION;
	}

	public static OrderLinkingProtocol2 getInstance() {
		return INSTANCE;
	}

}
