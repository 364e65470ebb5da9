/*
 * Turns layout action commands into changes on the viewer session's current viewing area. The
 * commands either open a grid selection dialog for series or image layout, or apply the grid fixed
 * at construction (1x1 by default). That grid can go to the whole area, to the selected series
 * view, or to the image loader's virtual monitor layout. The virtual monitor command passes the
 * stored grid itself, while the other grid commands pass copies.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import java.awt.event.ActionEvent;

/**
 * Dispatches on the action command string. Commands not listed are ignored.
 */
public class LayoutActionListener extends OsxAwareAction
{
	private final Viewer session;
	private final Grid grid;

	public LayoutActionListener(Viewer session) {
		this(session, new Grid(1, 1));
	}
	
	public LayoutActionListener(Viewer session, Grid grid) {
		this.session = session;
		this.grid = grid.copy();
	}

	@Override
	public void executeAction(ActionEvent evt) {
		ViewingArea vArea = session.getImageLayout();
		// With no current viewing area, no command runs, not even the dialogs.
		if (vArea == null) {
			return;
		}

		if (evt.getActionCommand().equals("SERIES-LAYOUT")) {
	           showSeriesLayout();		
		}
		else if (evt.getActionCommand().equals("IMAGE-LAYOUT")) {
			showImageLayout();
		}
		else if (evt.getActionCommand().equals("CHANGE-SERIES-LAYOUT")) {
			changeSeriesLayout(grid.copy());
	    }
		else if (evt.getActionCommand().equals("CHANGE-IMAGE-LAYOUT")) {
			applyImageLayout(vArea,grid.copy());
		}
		else if (evt.getActionCommand().equals("CHANGE-SERIES-LAYOUT-PER_MONITOR")) {
			// Applies the stored grid only to the selected series view.
			applyPerMonitorLayout(vArea);
		}
		else if (evt.getActionCommand().equals("CHANGE-VIRTUAL-MONITOR-LAYOUT")) {
			changeVirtualMonitorLayout(grid);
		}
	}

	private void changeVirtualMonitorLayout(Grid grid) {
		// Goes through the hanging protocol controller's image loader, so the viewing area checked
		// in executeAction plays no part.
		session.getHangingProtocolController().getImageLoader().dispatchLayout(grid);
	}
	
	private void showSeriesLayout() {
		new GridSelectionDialog(session, true, true, new ViewerGridSource(session));
	}

	private void showImageLayout() {
		new GridSelectionDialog(session, false, true, new ViewerGridSource(session));
	}
	
	private void changeSeriesLayout(Grid grid) {
		// Fetches the image layout from the session again instead of taking the viewing area
		// already checked in executeAction.
		session.getImageLayout().applyGridLayout(LayoutUtils.toLayout(grid),true);
	}

	private void applyPerMonitorLayout(ViewingArea vArea) {
		FilmBox filmBox = vArea.getSelectedSeriesView();
		// With no selected series view, nothing changes.
		if (filmBox == null) {
			return;
		}

		filmBox.setGrid(grid.copy());
	}

	private void applyImageLayout(ViewingArea vArea, Grid grid) {
		FilmBox filmBox = vArea.getSelectedSeriesView();
		if (filmBox == null) {
			return;
		}

		// Unlike applyPerMonitorLayout, this uses the grid argument rather than the field and
		// calls the two-argument setGrid with false.
		filmBox.setGrid(grid,false);
	}
}
