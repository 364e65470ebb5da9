package com.syrobex.worklist.workflow;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

/**
 * Typically the result of an onClose button press.
 *
 */
public interface OrderClosingTabListener {

	/**
	 * No-op listener for callers with nothing to do when the last tab closes.
	 */
	public static final OrderClosingTabListener NULL_INSTANCE = new OrderClosingTabListener() {
		@Override
		public void lastTabClosed(UniversalWorkflowItemId universalId) {}
	};

	/**
	 * This is the last tab for this order. Update your database to reflect the closed state
	 * 
	 * @param universalId:
	 *            the item you are closing
	 */
	public void lastTabClosed(UniversalWorkflowItemId universalId);
}
