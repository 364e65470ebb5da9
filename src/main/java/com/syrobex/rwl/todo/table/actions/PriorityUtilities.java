/*
 * Builds the completion listener for batched priority changes, logging each result and refreshing
 * the panel periodically and at the end.
 */
package com.syrobex.rwl.todo.table.actions;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.todo.table.TodoPanelInterface;
import com.syrobex.tools.lib.concurrent.CompositeCallAdapter;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;

public final class PriorityUtilities {
	private static final int REFRESH_INTERVAL = 15;

	private PriorityUtilities() {
	}

	public static CompositeCallListener createModifyPriorityCallListener(final TableActionContext todoActionContext)
	{
		return new CompositeCallAdapter()
		{
			// Counts successes for this one listener instance; failures do not increment it.
			private int mCounter = 0;

			@Override
			public void handlePartialSuccess(Object resultObject, Object callingObject)
			{
				WorklistOrder order = (WorklistOrder) callingObject;
				mCounter++;
				// The result is expected to be the applied WorklistPropertyKey, and the calling
				// object the order carried in the bundle.
				WorklistPropertyKey key = (WorklistPropertyKey) resultObject;
				DebugManager.getDefault().printTrace(
					"Successfully modified priority for order " + order.getAccessionNumber() + " to " + key.getCode());

				// Refreshes after every 15th success and once more in handleFinally; for example,
				// 31 successes refresh at 15, at 30 and at the end, three times in all.
				if (mCounter % REFRESH_INTERVAL == 0)
				{
					((TodoPanelInterface)todoActionContext.getTableCallback()).refreshResults();
				}
			}

			@Override
			public void handlePartialException(Exception exception, Object callingObject)
			{
				WorklistOrder order = (WorklistOrder) callingObject;
				DebugManager.getDefault().printException(
					"Error modifying priority for order " + order.getAccessionNumber(), exception);
			}

			@Override
			public void handleFinally()
			{
				((TodoPanelInterface)todoActionContext.getTableCallback()).refreshResults();
			}
		};
	}
}
