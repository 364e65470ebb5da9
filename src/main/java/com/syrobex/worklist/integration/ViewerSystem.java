package com.syrobex.worklist.integration;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.worklist.workflow.FeatureUnavailableException;
import com.syrobex.worklist.workflow.WorkflowViewer;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Adds image prefetch, local image counting and prior notification on top of the plain viewer
 * operations.
 */
public interface ViewerSystem extends WorkflowViewer {

	/**
	 * This method helps prefetching the local images. This will allow the worklist to decide whether the order can be
	 * opened locally or not.
	 */
	void prefetchOrder(WorkflowItemId itemId);

	/**
	 * This method should check to see which of the orders in the list are locally available. If for some reason the
	 * datamodel cannot identify the order, an exception should be specified.
	 * 
	 * @param orderList
	 *            A list of orders to be checked against the datamodel. These items can be either WorkflowItemId or OrderId (only one
	 *            type in a list). UniversalWorkflowItemId cannot be used in this case.
	 * @return The map will provide a 1 to 1 mapping WorkflowItemId to a value like name/value. If the orderList input items are
	 *         WorkflowItemId, the values of the map can be anything and will be ignored
	 * @throws FeatureUnavailableException
	 *             , IllegalArgumentException
	 */
	@SuppressWarnings("rawtypes")
	Map getLocalImageCount(Set orderList) throws IOException, IllegalArgumentException, FeatureUnavailableException;

	/**
	 * This method notifies the viewer of the relevant prior items for a given order. It should be noted that the
	 * workflow item is a UniversalWorkflowItem, however the prior items are only WorkflowItems. This provides an
	 * opportunity for performance optimization where the viewer can check for equality on the UniversalWorkflowItemId as
	 * well as the WorkflowItemId.
	 * 
	 * @param workflowItem
	 *            A UniversalWorkflowItem
	 * @param relevantPriorItems
	 *            A set of WorkflowItems
	 */
	void notifyOfNewPriorOrders(UniversalWorkflowItemId workflowItem, Set relevantPriorItems);

	/**
	 * When a prior is selected, this method is called so that any advisories can be displayed
	 * in the order. It should be noted that the prior orders are compared and matched by the orderID.
	 * 
	 * @param order
	 *            The order
	 * @param priorOrderID
	 *            can be any order
	 */
	void patientPriorOrderSelected(UniversalWorkflowItemId order, OrderId priorOrderID);
}
