/*
 * Keeps one saved layout state per monitor index: attaching a view stores it, detaching a view
 * removes the entry for that monitor and hands it the new state, and reset drops every entry.
 * layoutViews separately computes which view indices each monitor shows and writes that monitor's
 * sub-grid into the grid it is given.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LayoutStateManager implements ViewLifecycleListener
{
	private final Map layoutStates = Maps.newHashMap();
	
	public LayoutStateManager() {
	}
	
	@Override
	public void onViewAttached(ImageView view) {
		// determine the monitor index of the attachment target

		IndexedItem layoutState = new MonitorLayoutState(view);

		int monitorIndex =  layoutState.getPosition();
		Preconditions.checkState(monitorIndex >= 0);

		layoutStates.put(monitorIndex, layoutState); // overwrite any previous under same index
		DebugUtilities.printTrace(getClass().getSimpleName()+": Save layout state["+layoutState+"] monitorIndex="+monitorIndex+" layoutStateCount="+layoutStates.size());
	}

	@Override
	public void onViewDetached(ImageView view) {
		// The early return also skips the checks below, which throw when the view has no data
		// source or viewing area.
		if (layoutStates.isEmpty()) {
			return;
		}

		FilmBox filmBox = Preconditions.checkNotNull(view.getDataSource());
		ViewingArea vArea = Preconditions.checkNotNull(filmBox.getViewingArea());

		int monitorIndex =  LayoutUtils.getViewMonitorIndex(filmBox);
		Preconditions.checkState(monitorIndex >= 0);
		
		LayoutState drift = new ViewStateApplier(vArea, monitorIndex, new MonitorSeriesState(filmBox));
		
		// Use the underlying monitor index as key into the layout states
		Listener listener = (Listener) layoutStates.remove(drift.getCount());

		if(listener == null){
			return;
		}
		
		listener.handle(drift);
	}

	@Override
	public void reset(){
		layoutStates.clear();
	}

	@Override
	public Map layoutViews(ViewingArea vArea, FilmBox filmBox, Grid grid) {
		int monitorIndex = LayoutUtils.getViewMonitorIndex(filmBox);
		Preconditions.checkState(monitorIndex >= 0);

		int viewIndex = LayoutUtils.indexOfView(filmBox);
		Preconditions.checkState(viewIndex >= 0);

		Map monitorMap = LayoutUtils.buildMonitorMap(
				LayoutUtils.aspectRectangle(vArea.getPanel()),
				LayoutUtils.getMonitorGrid(vArea),
				LayoutUtils.getCopiedGrid(vArea));

		// A 1x1 grid is kept when the monitor's list has at most one entry.
		Grid newMonitorGrid = new Grid(1,1);

		if(((List)monitorMap.get(monitorIndex)).size() > 1){

			newMonitorGrid = LayoutUtils.getMonitorGridFor(vArea,monitorIndex);

	        List newMonIndexList = buildMonitorIndices(viewIndex,(List)monitorMap.get(monitorIndex),
						newMonitorGrid.countLeafCells(), getLayoutIndex(vArea,viewIndex));

			monitorMap.put(monitorIndex, newMonIndexList);
		}

		GridIconFactory.setCell(grid, monitorIndex, newMonitorGrid);

		return monitorMap;
	}

	/**
	 * Builds the map from the panel's current component grid rather than the copied grid used by
	 * layoutViews, and returns whatever findMonitorForView reports for the view; layoutViews
	 * passes it as lastMonIndex.
	 */
	private static int getLayoutIndex(ViewingArea vArea, int viewIndex){

		Map currentMonitorMap = LayoutUtils.buildMonitorMap(
				LayoutUtils.aspectRectangle(vArea.getPanel()),
				LayoutUtils.getMonitorGrid(vArea),
				LayoutUtils.getComponentGrid(vArea.getPanel()));

		return LayoutUtils.findMonitorForView(currentMonitorMap, viewIndex);
	}

	/**
	 * Fills newCellCount slots, using -1 for an empty cell. The first loop puts the focus view and
	 * the views before it at the front, at most lastMonIndex + 1 of them. The second loop appends
	 * the following views up to the last original index. Example: focusIndex 5, lastMonIndex 1, 4
	 * cells, originals [3, 4, 5, 6] gives [4, 5], then 6, then -1 for 7, so the result is [4, 5,
	 * 6, -1].
	 */
	private static List buildMonitorIndices(
			int focusIndex, List originalMonIndexList, int newCellCount, int lastMonIndex){

		LinkedList originals = Lists.newLinkedList(originalMonIndexList);

		List result = Lists.newArrayList();

		for(int i=focusIndex, j=lastMonIndex; (j>=0 && result.size() < newCellCount); i--, j--){
			// Inserting at index 0 keeps the result in ascending view order; an index below 0
			// means there is no earlier view, so the slot is padded with -1.
			result.add(0,i >= 0 ? Integer.valueOf(i): Integer.valueOf(-1));
		}

		int n = focusIndex+1;

		while(result.size() < newCellCount){
			result.add(n <= ((Integer)originals.peekLast()).intValue() ? Integer.valueOf(n) : Integer.valueOf(-1));
			n++;
		}

		return result;
	}
}
