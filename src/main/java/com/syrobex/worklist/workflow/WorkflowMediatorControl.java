package com.syrobex.worklist.workflow;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.List;

/**
 * A control that would be passed into the viewer mediator system to facilitate the co-operation between the
 * worklist and the mediator. This class will receive commands from the mediator and effect change in the worklist
 * waiting for the worklist to complete the command in a timely manner.
 *
 */
public interface WorkflowMediatorControl {

	/**
	 * No-op control; confirmClosing returns a new empty list, so closing is always allowed.
	 */
	public static final WorkflowMediatorControl NULL_INSTANCE = new WorkflowMediatorControl() {

		@Override
		public void viewOrder(UniversalWorkflowItemId itemId, String userName,
				OrderClosingTabListener orderCloseTabListener) {}

		@Override
		public void closeOrder(UniversalWorkflowItemId universalId) {}

		@SuppressWarnings({ "rawtypes" })
		@Override
		public List confirmClosing(UniversalWorkflowItemId universalId) {
			// A fresh list each call, so a caller that changes it does not affect later calls.
			return Lists.newArrayList();
		}
	};

	/**
	 * Commands the mediator sends to the worklist.
	 */
	public void viewOrder(UniversalWorkflowItemId itemId, String userName, OrderClosingTabListener listener);

	public void closeOrder(UniversalWorkflowItemId itemId);

	/**
	 * @param universalId
	 *            order for which you have called canWeClose()
	 * @return empty list if it's okay to close, else returns a field of Message objects references to client.unicis
	 */
	@SuppressWarnings("rawtypes")
	public List confirmClosing(UniversalWorkflowItemId universalId);
}
