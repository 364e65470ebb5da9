package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * Switches the selected film box of a viewing area to a 1-up layout.
 * <P>
 * The layout of the film box is changed to a <TT>1 x n</TT> layout where <TT>n</TT> is the row count of its current
 * component grid. For example, a <TT>2 x 2</TT> layout is changed to a <TT>1 x 2</TT> layout.
 * <P>
 * {@link #needsReset(FilmBox)} decides whether the layout of the film box is changed.
 */
public class OneUpHelper {
	
	/**
     * Applies the 1-up layout to the selected film box of the frame's viewing area.
     * 
     * @param frame
     *            film box
     * @param listener
     *            notified of the attached or detached view
     */
    public static void apply1Up(FilmBox frame, ViewLifecycleListener listener) {
    	// The frame must not be null. Only its viewing area is used; the work is done on that
    	// area's selected series view.
    	FilmBox fb = Preconditions.checkNotNull(frame);
        ViewingArea viewingArea = fb.getViewingArea();
        // get the current selected seriesView.
        FilmBox filmbox = viewingArea.getSelectedSeriesView();
        // return if there is no current selected seriesView. 
        if (filmbox == null) {
        		// Returning here posts neither the STARTED nor the DONE event.
        		return;
        }
        // post event that 1-up is started.
        viewingArea.getContext().fireEvent(new SeriesStateEvent(viewingArea.getContext(), ProgressState.STARTED));
        // get the selected imageView.
        ImageView selectedView = Preconditions.checkNotNull(filmbox.getCurrentView());
        // The reset decision is made on the selected view's own film box. When neither check finds
        // a mismatch, the listener is told of a detach and the layout stays as it is.
        if (needsReset(selectedView.getDataSource())) {
        	DebugUtilities.printTrace("Do 1-Up on " + selectedView + " datasetId=" + (selectedView.getDataset() != null ? selectedView.getDataset().createSeriesHandle() : "unknown")); 
            //take a snapshot of current selection
            SynchronizedToolFeature.getMultipleSelection(viewingArea.getContext()).saveMultipleSelection();
        	// The attach is reported before the layout because applyOneUpLayout then asks the same
        	// listener for the views to lay out.
        	listener.onViewAttached(selectedView);
        	applyOneUpLayout(selectedView, listener);
        } else {
        	listener.onViewDetached(selectedView);
        }
        // post event that 1-up is stopped.
        viewingArea.getContext().fireEvent(new SeriesStateEvent(viewingArea.getContext(), ProgressState.DONE));
    }
    
    /**
     * Lays out the film box of the selected view as a 1xN grid and selects the view again.
     * 
     * @param selectedView
     *            the selected view
     * @param listener
     *            provides the views to lay out
     */
    private static void applyOneUpLayout(ImageView selectedView, final ViewLifecycleListener listener) {
        
    	// The stack position is captured before the grid changes, so navigation at the end returns
    	// to the same slice.
    	StackPositionIndex stackIndex = Preconditions.checkNotNull(selectedView.getRenderContext().getPrimaryImageRef());
    	FilmBox fb = Preconditions.checkNotNull(selectedView.getDataSource());
        ViewingArea viewAr = Preconditions.checkNotNull(fb.getViewingArea());
        MultipleSelectionHandler multiSelect = SynchronizedToolFeature.getMultipleSelection(viewAr.getContext());
        // The selection is read before the relayout so that it can be restored afterwards.
        final ImmutableSet<FilmBox> selectedViews = multiSelect.getSelectedSeriesViews();
        
        Grid xGrid = LayoutUtils.getMonitorGrid(viewAr);
        // The layout code assumes one series view per leaf cell; a mismatch stops here with
        // IllegalStateException.
        Preconditions.checkState(LayoutUtils.getSeriesViews(viewAr).size() == xGrid.countLeafCells(), "The viewing area series view count does not match his grid element count");

        List currentView = LayoutUtils.buildViewList(viewAr, xGrid, listener.layoutViews(viewAr, fb, xGrid));
        
        // The row is looked up in the current grid before applyLayoutStates replaces it.
        int rowOneUp = findGridIndex(selectedView);
        
        LayoutUtils.applyLayoutStatesForSeries(fb, xGrid, currentView);
        
        int viewingAreaIndex = LayoutUtils.getSeriesViews(viewAr).indexOf(fb);
        // The film box must still be one of the viewing area's series views after the layout
        // states are applied.
        Preconditions.checkState(viewingAreaIndex >= 0);
        
        // ensure every selected imageView is "selected"
        for (FilmBox iv: selectedViews) {
        	// Only views that dropped out are toggled, because toggling a view that is still
        	// selected would deselect it.
        	if (!multiSelect.isPartOfMultipleSelection(iv)) {
        		multiSelect.toggleMultipleSelection(iv);              
        	} 
        } 
        
        // Example: a component grid of 2 rows gives new Grid(1, 2).
        final int maxRow = LayoutUtils.getComponentGrid(fb).getRowCount();
        fb.setGrid(new Grid(1, maxRow));
        // A single row only has index 0, so the index found earlier is dropped.
        if (maxRow == 1) {
        	rowOneUp = 0;
        }

        viewAr.selectSeriesAt(viewingAreaIndex, rowOneUp);
        NavigationController.navigateTo(fb.getCurrentView(), stackIndex);	// move to the selected slice
    }   
    
    /**
     * Returns the monitor map key whose list holds the view's image index. With a single cell, the
     * film box's monitor index is used instead. Throws IllegalStateException if no entry lists the
     * index, including when indexOf returns -1.
     */
    private static int findGridIndex(ImageView imageView) {
        FilmBox fb = Preconditions.checkNotNull(imageView.getDataSource());
        Grid grid = fb.getLayoutHost().getGrid();
        if (grid.countLeafCells() == 1) {
        	return LayoutUtils.getMonitorIndex(fb);
        }
        
        final int imageIndex = ArrayUtils.indexOf(fb.getViews(), imageView);
    	final Map<Integer, List<Integer>> map = LayoutUtils.buildMonitorMap(LayoutUtils.aspectRectangle((Component) fb), grid, LayoutUtils.getComponentGrid(fb.getViewingArea().getPanel())); 	
        for (Map.Entry<Integer, List<Integer>> entry : map.entrySet()) {
        	if (entry.getValue().contains(imageIndex)) {
        		return entry.getKey();
        	}
        }
        throw new IllegalStateException();
    }
    
    /**
     * A one-cell view grid never needs a regrid; otherwise the check is true when the grid of the
     * view's monitor does not match.
     */
    private static boolean needsRegrid(FilmBox frame) {
        Grid viewGrid = LayoutUtils.getViewGrid(frame);
        if (viewGrid.countLeafCells() == 1) {
        	return false;
        }
        
        boolean result = !LayoutUtils.getMonitorGridFor(frame.getViewingArea(), 
        		LayoutUtils.getViewMonitorIndex(frame)).matches(viewGrid);
        return result;
    }
    
    /**
     * Tests whether the grid of the frame differs from its component grid.
     * 
     * @param frame
     * @return true if the grids differ
     */
    private static boolean hasUnusedGrid(FilmBox frame) {
        Grid fbGrid = frame.getLayoutHost().getGrid();
        if (fbGrid.countLeafCells() == 1) {
        	return false;
        }
        
        return !LayoutUtils.getComponentGrid(frame).matches(fbGrid);
    }
    
    /**
     * Test if the layout of a frame needs to be reset.
     * 
     * @param frame
     *            non null frame.
     * @return true if the frame needs to be regridded or has an unused grid.
     */
    private static boolean needsReset(FilmBox frame) {
    	// Short-circuit: hasUnusedGrid runs only when no regrid is needed.
    	return needsRegrid(frame) || hasUnusedGrid(frame);
    }
    
}
