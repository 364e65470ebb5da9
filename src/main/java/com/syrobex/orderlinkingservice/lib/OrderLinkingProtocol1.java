/*
 * Singleton application protocol for OrderLinkingService1 at minor version "0". Its private
 * constructor registers the WorkflowItemId transfer class and the worklist query exception.
 * OrderLinkingClient passes the instance to its Service after OrderLinkingProtocol2.
 */
package com.syrobex.orderlinkingservice.lib;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.transferobject.orderlinking.WorkflowItemIdTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.worklistservice.lib.exception.WorklistQueryServiceException;

public class OrderLinkingProtocol1 extends AbstractApplicationProtocol {

	private static final String MINOR_VERSION = "0";
	/**
	 * Built during class initialisation, before getInstance can be called.
	 */
	private static OrderLinkingProtocol1 INSTANCE = new OrderLinkingProtocol1();
	
	private OrderLinkingProtocol1() {
		addTransferClass(WorkflowItemId.class, WorkflowItemIdTransferObject1.class);
		addException(WorklistQueryServiceException.class);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Class getServiceApi() {
		return OrderLinkingService1.class;
	}

	@Override
	public String getMinorVersion() {
		return MINOR_VERSION;
	}

	public static OrderLinkingProtocol1 getInstance() {
		return INSTANCE;
	}

}
