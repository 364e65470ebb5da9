/*
 * Builds a fixed, transparent Swing toolbar with rollover effects, and fills it with buttons and
 * checkboxes bound to Actions, plus separators, extra components and glue. Every Action given to
 * addButton or addCheckbox is remembered, so setEnabled can switch all of them at once. Components
 * added through addComponent are not tracked and are left alone. Tooltips come from getToolTip,
 * which joins an Action's description with its accelerator text.
 */
package com.syrobex.lib.desktoputilities.editor;

import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ToolBar {
	public static final int DEFAULT_TOOLBAR_ITEM_SIZE = 24;

	private final int mButtonHeight;
	public final int mButtonWidth;

	private final JToolBar mToolbar;
	/**
	 * Holds every Action passed to addButton or addCheckbox, in the order added; setEnabled walks
	 * this list.
	 */
	private final List mActions = new ArrayList();

	public ToolBar(int thisButtonHeight) {
		mButtonHeight = thisButtonHeight;
		mButtonWidth = thisButtonHeight;

		mToolbar = new JToolBar();
		mToolbar.setFloatable(false);
		mToolbar.setOpaque(false);
		mToolbar.setRollover(true);
	}

	public ToolBar() {
		this(DEFAULT_TOOLBAR_ITEM_SIZE);
	}

	public JToolBar getToolbar() {
		return mToolbar;
	}

	public void addButton(Action thisAction) {
		// A null Action is ignored without error, so nothing is tracked or added.
		if (thisAction == null) {
			return;
		}
		mActions.add(thisAction);
		JButton toolbarButton = new JButton(thisAction);
		// A zero margin keeps the button tight around its icon or text.
		toolbarButton.setMargin(new Insets(0, 0, 0, 0));
		toolbarButton.setOpaque(false);
		// Non-focusable, so clicking the button leaves keyboard focus where it was.
		toolbarButton.setFocusable(false);
		toolbarButton.setToolTipText(getToolTip(thisAction));
		mToolbar.add(toolbarButton);
	}

	public void addSeparator() {
		// The separator is 10 pixels wide and as tall as the button height, which is 24 by
		// default.
		mToolbar.addSeparator(new Dimension(10, mButtonHeight));
	}

	public void addComponent(JComponent component) {
		mToolbar.add(component);
	}

	/**
	 * Enables or disables the Actions themselves, so every component bound to them follows,
	 * including components outside this toolbar.
	 */
	public void setEnabled(boolean thisEnabled) {
		for (Iterator it = mActions.iterator(); it.hasNext();) {
			Action action = (Action) it.next();

			action.setEnabled(thisEnabled);
		}
	}

	/**
	 * The long description takes precedence over the short one, and null is returned when neither
	 * is set. The accelerator text is appended in parentheses, so "Bold" with a Ctrl+B key gives
	 * "Bold (" + accelerator text + ")". thisAction must be non-null.
	 */
	public static String getToolTip(final Action thisAction) {
		String toolTip = (String) thisAction.getValue(Action.LONG_DESCRIPTION);
		if (toolTip == null) {
			toolTip = (String) thisAction.getValue(Action.SHORT_DESCRIPTION);
		}
		if (toolTip == null) {
			return null;
		}
		String acceleratorKey = GuiUtilities.getAcceleratorText((KeyStroke) thisAction.getValue(Action.ACCELERATOR_KEY));
		if (StringCheck.isStringBlank(acceleratorKey)) {
			return toolTip;
		}
		else {
			return String.format("%s (%s)", toolTip, acceleratorKey);
		}
	}

	public void addCheckbox(Action thisAction, boolean checked) {
		if (thisAction == null) {
			return;
		}
		mActions.add(thisAction);
		JCheckBox checkbox = new JCheckBox(thisAction);
		checkbox.setMargin(new Insets(0, 0, 0, 0));
		checkbox.setOpaque(false);
		checkbox.setFocusable(false);
		checkbox.setToolTipText(getToolTip(thisAction));
		checkbox.setSelected(checked);
		// The checkbox label is the short description, while its tooltip may use the long one.
		checkbox.setText((String) thisAction.getValue(Action.SHORT_DESCRIPTION));
		mToolbar.add(checkbox);
	}

	public void addHorizontalGlue() {
		// Glue takes the spare width, pushing any items added after it to the far end.
		mToolbar.add(Box.createHorizontalGlue());
	}
}
