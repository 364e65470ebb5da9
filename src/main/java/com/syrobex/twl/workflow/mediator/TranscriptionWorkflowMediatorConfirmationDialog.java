/*
 * Asks the user whether an item with the listed changes may close; returning true closes it.
 */
package com.syrobex.twl.workflow.mediator;

import java.util.List;

public interface TranscriptionWorkflowMediatorConfirmationDialog {
	public boolean displayClosingDialog(List<String> changedItems);
}
