package com.syrobex.rwl.todo.table.actions;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.desktoputilities.table.TableAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.todo.table.TodoPanelInterface;
import com.syrobex.worklist.workflow.OrderClosingTabListener;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * A call-back based action generic enough to be used for many worklist tables. The action
 * provides facilities to open an order and to select the worklist tab again once the last
 * tab opened from it is closed.
 */
public abstract class ReadOrderAction extends TableAction
{
	public static final String ID = "read";
	private TableActionContext mContext;

	public ReadOrderAction()
	{
		super(ID);
		putValue(Action.NAME, "Open");
		putValue(Action.SHORT_DESCRIPTION, "View the images associated to this order or dictate it");
		// Enter with no modifiers triggers the action.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
	}

	@Override
	public abstract void actionPerformed(ActionEvent e);

	@Override
	public void updateState()
	{
		// Enabled whenever at least one item is selected, even though a subclass may act on only
		// the single selected item.
		setEnabled(!mContext.getTableSelection().getSelectedItems().isEmpty());
	}

	public void setContext(TableActionContext todoActionContext)
	{
		mContext = todoActionContext;
	}

	public TableActionContext getContext()
	{
		return mContext;
	}

	public void fireCloseOrderEvent(UniversalWorkflowItemId workflowItemId)
	{
		((TodoPanelInterface)mContext.getTableCallback()).fireCloseOrderEvent(workflowItemId);
	}

	public void fireOpenInUnkownModeRequest(UniversalWorkflowItemId workflowItemId,
											   WorklistPatient worklistPatient)
	{
		((TodoPanelInterface)mContext.getTableCallback()).fireOpenInUnkownModeRequest(
				createTabShiftFocusListener(), workflowItemId, worklistPatient);
	}

	private OrderClosingTabListener createTabShiftFocusListener()
	{
		return new OrderClosingTabListener()
		{
			public void lastTabClosed(UniversalWorkflowItemId workflowItemId)
			{
				DebugManager.getDefault().printTrace(
					"Setting focus on Worklist since the last patient record tab was closed"
						+ " (" + workflowItemId + ") and it was launched from there");
				((TodoPanelInterface) mContext.getTableCallback()).selectWorklistTab();
			}
		};
	}
}
