/*
 * Panel pairing one table with an optional separator above it, both stretched to full width and
 * anchored top-left. GenericMultiTable finds tables and separators through the getters, and either
 * part may be null, in which case it is not added.
 */
package com.syrobex.lib.guiutilities.table.multitable;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class InnerTableComponent extends JPanel {

	private final JComponent mTable;
	private final JComponent mSeparator;

	public InnerTableComponent(JComponent table, JComponent separator) {
		mTable = table;
		mSeparator = separator;

		this.setLayout(new GridBagLayout());

		GridBagBuilder bgb = new GridBagBuilder();

		if (mSeparator != null) {
			add(mSeparator, bgb.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
					.setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		}
		if (mTable != null) {
			add(mTable, bgb.setLocation(0, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
					.setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		}
	}

	public JComponent getTable() {
		return mTable;
	}

	public JComponent getSeparator() {
		return mSeparator;
	}

}
