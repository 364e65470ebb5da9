/*
 * Creates and holds the Swing actions behind the scanned-document viewer toolbar. Most of them
 * forward their click to ScannedDocController: two rotations, invert, reset and seven zoom modes;
 * one more, inert, action only carries the zoom drop-down's icon. Five of the actions are kept in
 * a list so that setImageOperationEnabled can enable or disable them together. The seven zoom-mode
 * actions used as menu items are not in that list and keep their enabled state. The invert
 * action's selected state is read from the controller's preferences at creation and again after
 * each reset.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrobex.rwl.workflow.scanneddoc.ZoomMode;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperationUtilities.RotateMode;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Actions in scanned doc viewer toolbar.
 */
public class ScannedDocViewerToolbarActions {

	private final List mImageOperations;
	private final Action mRotateCounterClockWiseAction;
	private final Action mRotateClockWiseAction;
	private final Action mInvertAction;
	private final Action mResetAction;
	private final Action mZoomDropDownMenuAction;
	private final Action mZoomFitToPageAction;
	private final Action mZoomFitToWidthAction;
	private final Action mZoomFitToHeightAction;
	private final Action mZoom100Action;
	private final Action mZoom50Action;
	private final Action mZoom150Action;
	private final Action mZoom200Action;
	
	public ScannedDocViewerToolbarActions(ScannedDocController controller) {
		Preconditions.checkNotNull(controller);
		
		// The toolbar actions have an empty name and a 24-pixel icon, so their buttons show only
		// the icon and rely on the tooltips the toolbar sets.
		mRotateCounterClockWiseAction = createRotateAction(controller, RotateMode.COUNTER_CLOCKWISE, ScannedDocViewerToolbar.getToolbarIcon("rotate_counter_clockwise.png"));
		mRotateClockWiseAction = createRotateAction(controller, RotateMode.CLOCKWISE, ScannedDocViewerToolbar.getToolbarIcon("rotate_clockwise.png"));
		mInvertAction = createInvertAction(controller);
		mResetAction = createResetAction(controller);
		mZoomDropDownMenuAction = createZoomDropDownMenuAction();
		mZoomFitToPageAction = createZoomAction(controller, ZoomMode.FIT_TO_PAGE);
		mZoomFitToWidthAction = createZoomAction(controller, ZoomMode.FIT_TO_WIDTH);
		mZoomFitToHeightAction = createZoomAction(controller, ZoomMode.FIT_TO_HEIGHT);
		mZoom100Action = createZoomAction(controller, ZoomMode.ZOOM_100_PERCENT);
		mZoom50Action = createZoomAction(controller, ZoomMode.ZOOM_50_PERCENT);
		mZoom150Action = createZoomAction(controller, ZoomMode.ZOOM_150_PERCENT);
		mZoom200Action = createZoomAction(controller, ZoomMode.ZOOM_200_PERCENT);
		
		// Only these five actions are switched by setImageOperationEnabled; the zoom-mode actions
		// are left out.
		mImageOperations = Lists.newArrayList(mRotateCounterClockWiseAction, mRotateClockWiseAction, mInvertAction,
				mResetAction, mZoomDropDownMenuAction);
	}
	
	public void setImageOperationEnabled(boolean enabled) {
		for (Iterator iter = mImageOperations.iterator(); iter.hasNext();) {
			Action action = (Action) iter.next();
			action.setEnabled(enabled);
		}
	}
	
	public Action getInvertAction() {
		return mInvertAction;
	}
	
	public Action getResetAction() {
		return mResetAction;
	}
	
	public Action getRotateClockWiseAction() {
		return mRotateClockWiseAction;
	}
	
	public Action getRotateCounterClockWiseAction() {
		return mRotateCounterClockWiseAction;
	}
	
	public Action getZoom100Action() {
		return mZoom100Action;
	}
	
	public Action getZoom150Action() {
		return mZoom150Action;
	}
	
	public Action getZoom200Action() {
		return mZoom200Action;
	}
	
	public Action getZoom50Action() {
		return mZoom50Action;
	}
	
	public Action getZoomFitToHeightAction() {
		return mZoomFitToHeightAction;
	}
	
	public Action getZoomFitToPageAction() {
		return mZoomFitToPageAction;
	}
	
	public Action getZoomFitToWidthAction() {
		return mZoomFitToWidthAction;
	}
	
	public Action getZoomDropDownMenuAction() {
		return mZoomDropDownMenuAction;
	}

	private static Action createInvertAction(final ScannedDocController controller) {
		AbstractAction inverseAction = new AbstractAction ("", ScannedDocViewerToolbar.getToolbarIcon("invert.png")) {
			public void actionPerformed(ActionEvent e) {
				controller.handleInvertRequest();
			}
		};
		// Setting SELECTED_KEY makes any toggle button bound to this action start pressed when the
		// preferences store the viewer as inverted.
		inverseAction.putValue(Action.SELECTED_KEY, controller.isScannedDocViewerInvertedInPreferences());
		return inverseAction;
	}
	
	private static Action createZoomAction(final ScannedDocController controller, final ZoomMode zoomMode) {
		String iconFilename = zoomMode.getIconFilename();
		// Zoom modes without an icon file get a text-only menu item, labelled from getLabel.
		Icon icon = iconFilename == null ? null : ScannedDocViewerToolbar.getMenuIcon(zoomMode.getIconFilename());
		return new AbstractAction (zoomMode.getLabel(), icon) {
			public void actionPerformed(ActionEvent e) {
				controller.handleZoomRequest(zoomMode);
			}
		};
	}

	private static Action createRotateAction(final ScannedDocController controller, final RotateMode rotateMode,
			Icon icon) {
		return new AbstractAction ("", icon) {
			public void actionPerformed (ActionEvent e) {
				controller.handleRotationRequest(rotateMode);
			}
		};
	}
	
	/**
	 * Unlike the other factories this one is not static, because its handler reads the instance
	 * field mInvertAction when it is clicked.
	 */
	private Action createResetAction(final ScannedDocController controller) {
		return new AbstractAction ("", ScannedDocViewerToolbar.getToolbarIcon("reset_view.png")) {
			public void actionPerformed (ActionEvent e) {
				controller.handleResetRequest();
				// After the reset, the invert state is re-read from the preferences, so a bound
				// invert toggle matches the stored value instead of keeping its last pressed
				// state.
				mInvertAction.putValue(Action.SELECTED_KEY, controller.isScannedDocViewerInvertedInPreferences());
			}
		};
	}

	private static Action createZoomDropDownMenuAction() {
		// The handler does nothing: the drop-down button needs this action only for its icon and
		// its enabled state, and the zoom menu items do the work.
		AbstractAction zoomMenuAction = new AbstractAction ("", ScannedDocViewerToolbar.getToolbarIcon("zoom.png")) {
			public void actionPerformed (ActionEvent e) {
				// DO NOTHING.
			}
		};
		return zoomMenuAction;
	}
}
