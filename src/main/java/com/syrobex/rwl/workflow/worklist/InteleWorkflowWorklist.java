/*
 * Adapts the worklist and the to-do table's next-order command to the WorkflowWorklist interface,
 * forwarding calls to one of them. The listener goes to the worklist, and closed and current flags
 * go to the command. Parking and closing confirmation are answered here without touching either.
 */
package com.syrobex.rwl.workflow.worklist;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.core.InteleWorklist;
import com.syrobex.rwl.todo.table.TodoTableNextOrderCommand;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowWorklist;
import com.syrobex.worklist.workflow.WorkflowWorklistControl;

import java.util.List;

public class InteleWorkflowWorklist implements WorkflowWorklist {

	private final InteleWorklist mInteleWorklist;
	private final TodoTableNextOrderCommand mNextorderCommand;

	public InteleWorkflowWorklist(InteleWorklist worklist, TodoTableNextOrderCommand nextOrderCommand) {
			mInteleWorklist = worklist;
			mNextorderCommand = nextOrderCommand;
	}

	@Override
	public void setWorklistControl(WorkflowWorklistControl listener) {
		mInteleWorklist.setWorklistListener(listener);
	}

	/**
	 * Parking an order is accepted but changes nothing.
	 */
	@Override
	public void flagOrderAsParked(OrderEvent orderEvent) {
	}

	/**
	 * Every item gets a fresh empty list, so no entries are ever reported for confirmation.
	 */
	@Override
	public List confirmClosing(UniversalWorkflowItemId universalWorkflowItemId) {
		return Lists.newArrayList();
	}

	@Override
	public void flagOrderAsClosed(OrderEvent orderEvent) {
		mNextorderCommand.flagOrderAsClosed(orderEvent);
	}

	@Override
	public void flagOrderAsCurrent(OrderEvent orderEvent) {
		mNextorderCommand.flagOrderAsCurrent(orderEvent);
	}
}
