/*
 * Turns a priority picked in a combo box into a priority change for a fixed set of workflow item
 * ids. actionPerformed asks canChangePriority for the selected key, and a null result ends the
 * handling. Otherwise the panel's priority modifier runs on the panel's shared bounded executor.
 * The panel's call listener is handed the event-thread invoker, so it can log failures and fetch
 * fresh versions of the items that changed.
 */
package com.syrobex.rwl.workflow.patientrecord;

import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class CustomComboboxActionListener implements ActionListener {
	private final WorklistDataService mService;
	private final ImmutableSet mItemIdsToModify;

	public CustomComboboxActionListener(final WorklistDataService dataService, final ImmutableSet itemIdsToModify) {
		mService = dataService;
		mItemIdsToModify = itemIdsToModify;
	}

	public void actionPerformed(ActionEvent e) {
		WorklistPropertyKey updatedPriority = canChangePriority(e);

		if (updatedPriority == null) {
			return;
		}

		CallableUtilities.execute(OrderDescriptionPanel.buildPriorityModifier(mItemIdsToModify, updatedPriority, mService),
				OrderDescriptionPanel.buildCallListener(updatedPriority, mService), Invoker.EVENT_THREAD_INVOKER, OrderDescriptionPanel.BOUNDED_EXECUTOR);
	}

	public WorklistPropertyKey canChangePriority(ActionEvent e) {
		// The cast assumes the event source is a JComboBox. Any other source throws
		// ClassCastException before the command is checked.
		JComboBox comboBox = (JComboBox) e.getSource();

		// Only selection-change events lead to a priority change. Events with any other action
		// command return null and are ignored.
		if (!OrderDescriptionPanel.COMBO_BOX_CHANGED_ACTION_COMMAND.equalsIgnoreCase(e.getActionCommand())) {
			return null;
		}

		// This can still be null if the combo box has no selection, and actionPerformed then does
		// nothing.
		return (WorklistPropertyKey) comboBox.getSelectedItem();
	}
}
