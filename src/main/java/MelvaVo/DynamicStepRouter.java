/*
 * Picks a result provider from the dynamic step id of a layout step and hands the match request on
 * to it. findMatches casts the layout point to LayoutStepKey and calls route. route then asks
 * stepFor for a new provider on every call, so providers keep no state from one request to the
 * next.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import Viewer.Layout.Grid;

import com.syrobex.viewer.layout.protocol.DynamicStepId;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.util.List;

public class DynamicStepRouter implements ViewResultProvider {
	private final Grid grid;

	public DynamicStepRouter(Grid grid) {
		// Keeps its own instance made by grid.copy() rather than the caller's grid, and gives that
		// instance to each catch-all realizer.
		this.grid = grid.copy();
	}

	public List route(List studies, LayoutStepKey key, StudyMatchResult order, KvCollectionAccess cache, SeriesInfo properties) {
		return stepFor(key.getStepId()).findMatches(studies, key, order, cache, properties);
	}

	private ViewResultProvider stepFor(DynamicStepId id) {
		// An id without a case here throws IllegalArgumentException, and a null id fails at the
		// switch itself with a NullPointerException.
		switch (id) {
		case CATCH_ALL:
			return new CatchAllStepRealizer(grid);
		case KEY_IMAGES:
			return new DatasetTypeFilter(CollectionUtilities.finalList(new DatasetType[] {
					new KeyImageDatasetType()
			}));
		case MAMMOGRAPHY_CATCH_ALL:
			return new MammographyLayoutPlanner();
		case FOUR_BY_TWO_ADDITIONAL_VIEWS:
			return new MammographyLayoutProtocol();
		default:
			throw new IllegalArgumentException("Unknown dynamic step: " + id);
		}
	}

	@Override
	public List findMatches(List studies, IntPoint layout, StudyMatchResult order, KvCollectionAccess cache, SeriesInfo properties) {
		// A point that is not a LayoutStepKey throws ClassCastException here.
		return route(studies, (LayoutStepKey) layout, order, cache, properties);
	}
}
