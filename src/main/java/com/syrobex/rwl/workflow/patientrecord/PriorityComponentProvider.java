/*
 * Contract for the priority widget: setPriority takes an item-id-to-priority map and a selection
 * listener, and getComponent returns the Swing component.
 */
package com.syrobex.rwl.workflow.patientrecord;

import com.google.common.collect.ImmutableMap;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public interface PriorityComponentProvider {
	void setPriority(ImmutableMap itemIdArity, ActionListener comboboxActionListener);

	JComponent getComponent();
}
