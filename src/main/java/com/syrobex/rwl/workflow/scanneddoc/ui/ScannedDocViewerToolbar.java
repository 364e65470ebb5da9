/*
 * Builds a horizontal Swing toolbar for the scanned-document viewer from the actions supplied by
 * ScannedDocViewerToolbarActions: a zoom drop-down with its popup menu, two rotate buttons, an
 * invert toggle and a reset button, with fixed-size separators between the groups. The toolbar
 * registers itself as the listener of ScannedDocViewerToolbarModel. Whenever the model reports a
 * change, it pushes the model's image-operation flag into the actions, and Swing then enables or
 * disables the buttons bound to them. The static icon helpers load cached square images at the
 * toolbar size of 24 or the menu size of 12.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.syrobex.lib.guiutilities.RollOverUtilities;
import com.syrobex.lib.guiutilities.toolbar.ActionDropDownButton;
import com.syrobex.rwl.util.ui.GuiCache;
import com.syrobex.rwl.workflow.scanneddoc.ui.ScannedDocViewerToolbarModel.ScannedDocViewerToolbarModelListener;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JToolBar.Separator;
import javax.swing.SwingConstants;

public class ScannedDocViewerToolbar {

	public static final int VERTICAL_INSET = 3;
	public static final int HORIZONTAL_INSET = 5;
	public static final int TOOLBAR_ICON_SIZE = 24;
	/**
	 * Each separator is 12 pixels wide and as tall as a toolbar icon, so the separators line up
	 * with the 24-pixel buttons.
	 */
	private static final int SEPARATOR_WIDTH = 12;
	private static final int MENU_ICON_SIZE = 12;
	
	private final ScannedDocViewerToolbarModel mToolbarModel;
	private final JComponent mToolbar;
	private final ScannedDocViewerToolbarActions mActions;
	
	public ScannedDocViewerToolbar(ScannedDocViewerToolbarModel toolbarModel, ScannedDocViewerToolbarActions actions) {
		mToolbarModel = toolbarModel;
		mActions = actions;
		// The model accepts only one listener and throws IllegalStateException on a second call,
		// so each model can back only one toolbar.
		mToolbarModel.setListener(createModelListener());
		
		mToolbar = new JToolBar(SwingConstants.HORIZONTAL);
		
		// Zoom
		mToolbar.add(createZoomDropDownButton(mActions));
		mToolbar.add(createSeparator());
		
		// Rotate
		mToolbar.add(createButton(mActions.getRotateCounterClockWiseAction(), "Rotate Counter Clockwise"));
		mToolbar.add(createButton(mActions.getRotateClockWiseAction(), "Rotate Clockwise"));
		mToolbar.add(createSeparator());
		
		// Invert
		JToggleButton invertButton = createToggleButton(mActions.getInvertAction(), "Invert", null);
		mToolbar.add(invertButton);
		mToolbar.add(createSeparator());
		
		// Reset View
		mToolbar.add(createButton(mActions.getResetAction(), "Reset View"));
		
		// Syncs the enabled state once at construction, because the listener only fires on later
		// changes; with the model's default of false, the buttons start disabled.
		updateActions();
	}

	public JComponent getToolbar() {
		return mToolbar;
	}

	private ScannedDocViewerToolbarModelListener createModelListener() {
		return new ScannedDocViewerToolbarModelListener() {
			
			public void modelChanged() {
				updateActions();
			}
		};
	}

	private void updateActions() {
		mActions.setImageOperationEnabled(mToolbarModel.isImageOperationEnabled());
	}

	private static Separator createSeparator() {
		return new Separator(new Dimension(SEPARATOR_WIDTH, TOOLBAR_ICON_SIZE));
	}

	private static JToggleButton createToggleButton(Action action, String tooltip, Icon selectedIcon) {
		JToggleButton toggleButton = new JToggleButton(action);
		toggleButton.setSelectedIcon(selectedIcon);
		toggleButton.setToolTipText(tooltip);
		decorateButton(toggleButton);
		return toggleButton;
	}

	private static void decorateButton(final AbstractButton button) {
		RollOverUtilities.enableRollOverEffect(button); // Rollover effect.
		// An empty border of 3 pixels top and bottom and 5 pixels left and right replaces the
		// look-and-feel border, so every toolbar button gets the same padding.
		button.setBorder(BorderFactory.createEmptyBorder(VERTICAL_INSET, HORIZONTAL_INSET, VERTICAL_INSET, HORIZONTAL_INSET));
	}

	private static JButton createButton(Action action, String tooltip) {
		JButton button = new JButton(action);
		button.setToolTipText(tooltip);
		decorateButton(button);
		return button;
	}

	private static JButton createZoomDropDownButton(ScannedDocViewerToolbarActions actions) {
		ActionDropDownButton dropDownMenu = new ActionDropDownButton(actions.getZoomDropDownMenuAction(), 
				createZoomMenu(actions), false);
		dropDownMenu.setMargin(null);
		decorateButton(dropDownMenu);
		return dropDownMenu;
	}
	
	private static JPopupMenu createZoomMenu(ScannedDocViewerToolbarActions actions) {
		// The menu items are built from the zoom actions, so each item shows the mode's label and
		// optional 12-pixel icon and forwards the click to the controller; the separator splits
		// the fit modes from the fixed percentages.
		JPopupMenu result = new JPopupMenu();
		result.add(new JMenuItem(actions.getZoomFitToPageAction()));
		result.add(new JMenuItem(actions.getZoomFitToWidthAction()));
		result.add(new JMenuItem(actions.getZoomFitToHeightAction()));
		result.addSeparator();
		result.add(new JMenuItem(actions.getZoom100Action()));
		result.add(new JMenuItem(actions.getZoom50Action()));
		result.add(new JMenuItem(actions.getZoom150Action()));
		result.add(new JMenuItem(actions.getZoom200Action()));
		return result;
	}

	public static Icon getToolbarIcon(String resourceName) {		
		return GuiCache.loadImage(resourceName, TOOLBAR_ICON_SIZE, TOOLBAR_ICON_SIZE); 
	}
	
	public static Icon getMenuIcon(String resourceName) {
		return GuiCache.loadImage(resourceName, MENU_ICON_SIZE, MENU_ICON_SIZE);
	}
	
}
