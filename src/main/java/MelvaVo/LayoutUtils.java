package MelvaVo;

import DataStructures.Pair;

import Viewer.Layout.Grid;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.worklist.integration.OrderId;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public class LayoutUtils {

   /**
    * Default minimum overlap ratio used when matching a component to the screens.
    */
   public static final double defaultRatio = 0.5d;

   private LayoutUtils() {
      //utility classes should not be instantiable
   }

   /**
    * Returns the grid to use for the component. When the component's current
    * grid has the same size as the new grid but different column weights, the
    * cells of the new grid are copied into the current grid and the current
    * grid is returned. Otherwise the new grid is returned.
    *
    * @param component
    * @param newGrid
    * @return
    */
   public static Grid adoptGrid(Component component, Grid newGrid) {
      Grid preExistingGrid = getComponentGrid(component);
      // differs compares sizes only. A missing component grid or a size change makes the new grid
      // win outright.
      if (preExistingGrid == null || differs(preExistingGrid, newGrid)) {
         return newGrid;
      }
      //same size and same column weights: the new grid can be used as is
      if (Arrays.equals(newGrid.getColumnFractions(), preExistingGrid.getColumnFractions())) {
         return newGrid;
      }

      //else, copy the cells of the new grid into the existing grid
      GridSize preexistingSize = preExistingGrid.getSize();
      for (int r = 0; r < preexistingSize.getRows(); r++) {
         for (int c = 0; c < preexistingSize.getColumns(); c++) {
            preExistingGrid.setCell(r, c, newGrid.getCell(r, c));
         }
      }
      return preExistingGrid;
   }

   /**
    * returns the rectangle resulted from intersecting the two provided rectangle
    * given that they are similar. you can use the variable percentage to define
    * "similar"
    *
    * @param rect1
    * @param rect2
    * @param percentage degree of "similarity"
    * @return the intersection of two rectangles when they are "similar" enough.
    */
   public static Rectangle intersectIfSimilar(Rectangle rect1, Rectangle rect2, double percentage) {
      Rectangle intersection = rect1.intersection(rect2);
      if (intersection.isEmpty()) {
         return null;
      }

      // Ratios are taken against the smaller rectangle on each axis. A non-empty intersection
      // means both rectangles have positive sizes, so these bases are never zero. For example, a
      // 600 wide overlap between widths 1920 and 1000 gives 0.6.
      double widthBase = Math.min(rect1.width, rect2.width);
      double heightBase = Math.min(rect1.height, rect2.height);

      double widthRatio = intersection.width / widthBase;
      double heightRatio = intersection.height / heightBase;
      // Both axes must reach the ratio. An overlap that is wide enough but too short still returns
      // null.
      return (widthRatio >= percentage && heightRatio >= percentage) ? intersection : null;
   }

   public static Grid createGrid(Rectangle bounds, double percentage) {
      return createGridFromRectangles(ScreenGridUtils.DEFAULT_SCREEN_PROVIDER.getScreenConfiguration().getScreenBounds(), bounds, percentage);
   }

   /**
    * Returns a one row grid with one column per rectangle similar to the
    * container, ordered by their left edge and weighted by their width.
    *
    * @param rects the rectangles to match against the container
    * @param container
    * @param percentage degree of "similarity"
    * @return the grid, or null if no rectangle is similar to the container
    */
   public static Grid createGridFromRectangles(List rects, Rectangle container, double percentage) {
      List filteredRectangles = filterRectangles(rects, container, percentage);
      if (filteredRectangles.isEmpty()) {
         return null;
      }
      // Sorting by left edge gives columns that follow the screens from left to right.
      Collections.sort(filteredRectangles, new Comparator() {

         @Override
         public int compare(Object o1, Object o2) {
            return compareByLeftEdge((Rectangle) o1, (Rectangle) o2);
         }

         public int compareByLeftEdge(Rectangle o1, Rectangle o2) {
            Integer thisFirst = new Integer(o1.x);
            Integer otherFirst = o2.x;
            return thisFirst.compareTo(otherFirst);
         }
      });
      int i = 0;
      int[] widths = new int[filteredRectangles.size()];
      for (Rectangle rectangle : (List<Rectangle>) filteredRectangles) {
         widths[i] = rectangle.width;
         i++;
      }
      // A single row, with one column per matched screen, weighted by its width, for example
      // widths 1920 and 2560.
      return new Grid(new int[]{1}, widths);
   }

   /**
    * Wraps the grid as the only cell of a 1x1 grid and returns a layout
    * manager for it.
    *
    * @param grid
    * @return
    */
   public static GridElementLayout toLayout(Grid grid) {
      Grid wrapperGrid = new Grid(1, 1);
      wrapperGrid.setCell(0, 0, grid);
      GridElementLayout glm = new GridElementLayout(wrapperGrid);
      return glm;
   }

   /**
    * Swap the grids of the monitors showing the two provided views.
    *
    * @param series
    * @param monitor1
    * @param monitor2
    */
   public static void swapMonitors(ViewingArea series, int monitor1, int monitor2) {
      Grid viewingAreaGrid = getMonitorGrid(series);
      List seriesViews = getSeriesViews(series);
      // The view list must line up one-to-one with the grid cells before views can be mapped to
      // monitors.
      Preconditions.checkState(seriesViews.size() == viewingAreaGrid.countLeafCells(),
         "The viewing area series view count does not match its grid element count");
      Grid resultGrid = getCopiedGrid(series);
      Map monitorViewIndexMap = buildMonitorMap(aspectRectangle(series.getPanel()), viewingAreaGrid, resultGrid);

      int viewMon1 = findMonitorForView(monitorViewIndexMap, monitor1), viewMon2 = findMonitorForView(monitorViewIndexMap, monitor2);
      // When both monitors resolve to the same monitor, swapping would change nothing.
      if (viewMon1 == viewMon2) {
         //both views are on the same monitor, nothing to swap
         return;
      }

      resultGrid = viewingAreaGrid.copy();
      //swap 
      GridIconFactory.setCell(resultGrid, viewMon1, GridIconFactory.getCell(viewingAreaGrid, viewMon2));
      GridIconFactory.setCell(resultGrid, viewMon2, GridIconFactory.getCell(viewingAreaGrid, viewMon1));

      int selectedViewIndex = getSelectedIndex(series);
      int selectionMonitor = findMonitorForView(monitorViewIndexMap, selectedViewIndex);
      // Selection is restored on a valid view of the monitor that held it, when one exists.
      int nearestViewIndex = findNearestView(seriesViews, monitorViewIndexMap, selectionMonitor, selectedViewIndex);
      List list = buildSwapList(series, resultGrid, monitorViewIndexMap, nearestViewIndex, viewMon1, viewMon2);
      applyLayoutStatesAt(series, resultGrid, list, findRestoreIndex(resultGrid, list, selectionMonitor, (nearestViewIndex != -1) ? series.getImageInfo(nearestViewIndex) : null));
   }

   private static List buildSwapList(ViewingArea series, Grid swappedGrid, Map monitorViewIndexMap, int nearestViewIndex, int viewMon1, int viewMon2) {
      ArrayList list = Lists.newArrayList();
      int rows = swappedGrid.getSize().getRows();
      int columns = swappedGrid.getSize().getColumns();
      int swapMoni;
      for (int row = 0; row < rows; row++) {
         for (int col = 0; col < columns; col++) {
            // Cells are still walked in row-major order, but the two swapped monitors exchange
            // view lists, so each one takes the other's views.
            swapMoni = row * columns + col;
            if (swapMoni == viewMon1) {
               swapMoni = viewMon2;
            } else if (swapMoni == viewMon2) {
               swapMoni = viewMon1;
            }
            fillCell(series, swappedGrid, monitorViewIndexMap, nearestViewIndex, list, row, col, swapMoni);
         }
      }
      return list;
   }

   /**
    * Returns the rectangles similar to the container, with the left-most one
    * stretched to the container's left edge and the right-most one stretched
    * to the container's right edge.
    *
    * @param rectangles
    * @param container the rectangle providing upperbound and lowerbound
    * @param similarity the valuer representing the similarity between the two
    * rectangles
    * @return
    */
   public static List filterRectangles(List rectangles, Rectangle container, double similarity) {
      List intersections = intersectAll(rectangles, container, similarity);
      if (intersections.isEmpty()) {
         return intersections;
      }

      // oldRect tracks the right-most rectangle and oldXLoc the left-most. Both can be the same
      // rectangle.
      Rectangle oldRect = (Rectangle) intersections.get(0);
      Rectangle oldXLoc = (Rectangle) intersections.get(0);
      for (Rectangle intersectRect : (List<Rectangle>) intersections) {
         // A strict comparison keeps the earlier rectangle on ties.
         if (oldXLoc.x > intersectRect.x) {
            oldXLoc = intersectRect;
         }
         if (rightEdge(oldRect) < rightEdge(intersectRect)) {
            oldRect = intersectRect;
         }
      }

      // These rectangles come from Rectangle.intersection, which creates new objects, so
      // stretching them leaves the caller's rectangles unchanged. The left stretch runs first, so
      // the right-edge test sees the widened rectangle. For a container at x = 0, w = 3840 and a
      // single match at x = 100, w = 1800: first x = 0, w = 1900, then w = 3840.
      if (oldXLoc.x > container.x) {
         oldXLoc.width = oldXLoc.width + (oldXLoc.x - container.x);
         oldXLoc.x = container.x;
      }
      if (rightEdge(oldRect) < rightEdge(container)) {
         oldRect.width = oldRect.width + (rightEdge(container) - rightEdge(oldRect));
      }
      return intersections;
   }

   private static int rightEdge(Rectangle rect) {
      return rect.x + rect.width;
   }

   /**
    * Return the equivalences Rectangle that are similar to the container
    * rectangle to a certain degree.
    *
    * @param rects
    * @param container
    * @param percentage
    * @return
    */
   public static List intersectAll(List rects, Rectangle container, double percentage) {
      List intersect = Lists.newArrayList();
      for (Rectangle rectangle : (List<Rectangle>) rects) {
         Rectangle candidate = intersectIfSimilar(rectangle, container, percentage);
         if (candidate != null) {
            intersect.add(candidate);
         }
      }
      return intersect;
   }

   private static void applyLayoutStates(ViewingArea series, Grid grid, List list) {
      applyLayoutStatesAt(series, grid, list, 0);
   }

   private static void applyLayoutStatesAt(ViewingArea series, Grid grid, List list, int selectedIndex) {
      restoreLayout(series, grid, list);
      series.selectGridIndex(selectedIndex);
   }

   /**
    * Restore the layout of the view's series and select the provided view.
    *
    * @param nextImage the view to select
    * @param grid
    * @param list
    */
   public static void applyLayoutStatesForSeries(FilmBox nextImage, Grid grid, List list) {
      ViewingArea series = Preconditions.checkNotNull(nextImage.getViewingArea());
      restoreLayout(series, grid, list);
      // The index is taken after restoreLayout, because the series view list has just been
      // replaced. The view must be part of the new list.
      int nextIndex = getSeriesViews(series).indexOf(nextImage);
      Preconditions.checkState(nextIndex >= 0);
      series.selectGridIndex(nextIndex);
   }

   /**
    * Apply the grid on the series using the grid resolved by
    * {@link #resolveGrid(ViewingArea)}. Does nothing when the series has no
    * selected view.
    *
    * @param series
    * @param grid
    *
    */
   public static void applyGrid(ViewingArea series, Grid grid) {
      // Without a selected view there is no layout index to restore around.
      if (series.getSelectedSeriesView() == null) {
         return;
      }
      applyGridWithRestore(series, grid, resolveGrid(series), false);

   }

   /**
    * Returns the copied grid, unless the component grid has a different size.
    * In that case, when the context is a Viewer, the component grid is handed
    * to the image loader and returned.
    *
    * @param series
    * @return
    */
   public static Grid resolveGrid(ViewingArea series) {
      Grid monitorGrid = getComponentGrid(series.getPanel()), usedGrid = monitorGrid;
      Grid copiedGrid = getCopiedGrid(series);

      // When the sizes differ inside a Viewer, the screen-derived grid is dispatched through the
      // image loader and returned. Everywhere else the copied grid is
      // returned.
      if (differs(copiedGrid, monitorGrid)) {
         if (series.getContext() instanceof Viewer) {
            HangingProtocolController controller = ((Viewer) series.getContext()).getHangingProtocolController();
            controller.getImageLoader().dispatchLayout(monitorGrid);
         } else {
            usedGrid = copiedGrid;
         }
      } else {
         usedGrid = copiedGrid;
      }
      return usedGrid;
   }

   public static boolean differs(Grid grid1, Grid grid2) {
      return grid1.getSize().equals(grid2.getSize()) == false;
   }

   /**
    * Apply the grid change by replacing an existing monitor's grid in the
    * viewing area grid and restore the layout state at the provided grid state.
    *
    * This method works only for grid changes upon one monitor. The number of
    * monitorRestoreStates must match the number of elements on that monitor.
    * The grid must be of one monitor and its element must match that of
    * monitorRestoreStates.
    *
    * @param series
    * @param monitorIndex
    * @param grid a grid of one monitor
    * @param monitorRestoreStates the restore state
    */
   public static void restoreMonitorLayout(ViewingArea series, int monitorIndex, Grid grid, List monitorRestoreStates) {
      // The new monitor grid must have one cell per restore state. Otherwise the spliced list
      // would not match the viewing-area cell count checked in restoreLayout.
      Preconditions.checkState(grid.countLeafCells() == monitorRestoreStates.size(),
         "The GridLocationRestoreStates count[" + monitorRestoreStates.size() + "] does not match the monitor grid cell count[" + grid.countLeafCells());
      Grid viewingAreaGrid = getMonitorGrid(series);
      int viewCount = GridIconFactory.cellCountAt(viewingAreaGrid, monitorIndex),
         monitorStart = monitorToCellIndex(viewingAreaGrid, monitorIndex);
      List spliced = spliceViewList(series, getSeriesViews(series), viewCount, monitorStart, monitorRestoreStates);
      GridIconFactory.setCell(viewingAreaGrid, monitorIndex, grid);
      applyLayoutStates(series, viewingAreaGrid, spliced);
   }

   /**
    * Restore the monitorRestoreStates on that layout state. Keep in mind that
    * here the grid refer to the monitor grid not the viewing area grid.
    *
    * @param newGrid a grid of monitors
    * @param series
    * @param monitorGrids the monitor's grids
    * @param monitorRestoreStates one list of restore states per monitor
    */
   public static void restoreMonitorLayouts(Grid newGrid, ViewingArea series, List monitorGrids, List monitorRestoreStates) {
      Preconditions.checkArgument(newGrid.countLeafCells() == monitorGrids.size(), "The monitor grid setup is inconsistent");
      Grid resultGrid = newGrid.copy();
      List aggregate = Lists.newArrayList();
      for (int k = 0; k < monitorGrids.size(); k++) {
         Log.trace("Restore layout state on monitor(" + k + ") grid["
            + monitorGrids.get(k) + " cellCount=" + ((Grid) monitorGrids.get(k)).countLeafCells() + "]");
         // Restore states are appended in monitor order, which matches the row-major cell order
         // used by monitorToCellIndex.
         aggregate.addAll((Collection) monitorRestoreStates.get(k));
         GridIconFactory.setCell(resultGrid, k, (Grid) monitorGrids.get(k));
      }
      applyLayoutStates(series, resultGrid, aggregate);
   }

   /**
    * Splices the listToSplice in place of the n elements starting at
    * mergePoint.
    * 
    * @param series
    * @param oldViewList
    * @param n
    * @param mergePoint the index of the first element in the list to replace
    * @param listToSplice
    * @return
    */
   private static List spliceViewList(ViewingArea series, List oldViewList, int n, int mergePoint, List listToSplice) {
      List spliced = Lists.newArrayList();
      for (int k = 0; k < mergePoint; k++) {
         spliced.add(series.getImageInfo(k));
      }
      spliced.addAll(listToSplice);
      // oldViewList only supplies the count. Views are read from the series, skipping the n views
      // being replaced. With 10 views, a monitor starting at 4 with 3 views, and 2 new states, the
      // result is 0–3, the 2 new states, then 7–9, for 9 entries.
      for (int k = mergePoint + n, size = oldViewList.size(); k < size; k++) {
         spliced.add(series.getImageInfo(k));

      }
      return spliced;
   }

   /**
    * Apply a new grid to the series. When the new grid is a single cell grid,
    * the current monitor grid is used as the replacement of the selected
    * monitor's grid.
    *
    * @param series
    * @param grid
    */
   public static void applyGridChange(ViewingArea series, Grid grid) {
      Grid monitorGridReplacement = null;
      // With a one-cell target, the whole current viewing-area grid is used as the replacement
      // child.
      if (isSingleCell(grid)) {
         monitorGridReplacement = getMonitorGrid(series);
      }

      applyGridWithRestore(series, monitorGridReplacement, grid, false);
   }

   /**
    * Apply the grid using the currently selected view as layout index.
    *
    * @param series
    * @param monitor
    * @param grid
    * @param force
    */
   private static void applyGridWithRestore(final ViewingArea series, Grid monitor, Grid grid, boolean force) {
      applyGridAndRestore(series, monitor, grid, getSelectedIndex(series), force);
   }

   /**
    * 
    * @param series
    * @param monitorGridReplacement
    * @param grid
    * @param layoutIndex
    * @param force true to leave out the views showing a blank series
    * @return the monitor index of the layout index
    */
   public static int applyGridAndRestore(final ViewingArea series, Grid monitorGridReplacement, Grid grid, int layoutIndex, boolean force) {
      Grid monitorGrid = getMonitorGrid(series);
      List views = getSeriesViews(series);
      // Every view must have a cell in the current grid before building the monitor map.
      Preconditions.checkState(views.size() == monitorGrid.countLeafCells(),
         "The viewing area series view count does not match its grid element count");
      int selectedIndex = getSelectedIndex(series);

      Rectangle aspect = aspectRectangle(series.getPanel());

      Map mvm = buildMonitorMap(aspect, monitorGrid, grid);
      int selectedMonitorIndex = findMonitorForView(mvm, selectedIndex);
      int layoutMonitorIndex = findMonitorForView(mvm, layoutIndex);

      // When force is set, blank views are dropped from the map. Their monitors may then have
      // fewer or no views, and fillCell pads them with empty views.
      Map filteredMap = force ? filterMonitorMap(views, mvm) : mvm;

      // The selected view's monitor is looked up in the unfiltered map, so a blank selected view
      // still resolves to a monitor.
      Grid resultGrid = buildGridWithRestore(monitorGrid, grid, filteredMap, layoutMonitorIndex, monitorGridReplacement, aspect);
      int nearestViewIndex = findNearestView(views, filteredMap, selectedMonitorIndex, selectedIndex);
      ViewerMarker nearestView = nearestViewIndex != -1
         ? series.getImageInfo(nearestViewIndex) : null;
      List viewList = buildViewListAt(series, resultGrid, filteredMap, nearestViewIndex);
      applyLayoutStatesAt(series, resultGrid, viewList, findRestoreIndex(resultGrid, viewList, selectedMonitorIndex, nearestView));
      return layoutMonitorIndex;
   }

   /**
    * @param series
    * @return a copy of the series views of the provided series.
    */
   public static List getSeriesViews(ViewingArea series) {
      // The copy lets callers modify the returned list without touching the series.
      return Lists.newArrayList(series.getSeriesViews());
   }

   /**
    * @param view
    * @return the cardinality of a view through her series. Return -1 if the
    * view is not found.
    */
   public static int indexOfView(FilmBox view) {
      if (view == null) {
         return -1;
      }
      ViewingArea series = view.getViewingArea();
      if (series == null) {
         return -1;
      }
      return getSeriesViews(series).indexOf(view);
   }

   /**
    * @param series
    * @return the index of the currently selected view, of -1 if the series does
    * not have a current view
    */
   public static int getSelectedIndex(ViewingArea series) {
      return indexOfView(series.getSelectedSeriesView());
   }

   private static int findRestoreIndex(Grid resultGrid, List list, int selectedMonitorIndex, ViewerMarker nearestView) {
      int gridCellCount = resultGrid.countLeafCells();
      Preconditions.checkState(gridCellCount == list.size(),
         "The grid element count[" + gridCellCount + "] "
         + "does not match the GridLocationRestoreState list "
         + "count[" + list.size() + "]");
      int i = 0;
      for (ViewerMarker view : (List<ViewerMarker>) list) {
         if (view != null && view.equals(nearestView)) {
            return i;
         }
         i++;
      }
      // When the nearest view is not in the new list, selection falls back to the first cell of
      // the monitor that held the selection.
      return monitorToCellIndex(resultGrid, selectedMonitorIndex);
   }

   public static Rectangle aspectRectangle(Component component) {
      double aspectRatio = ((double) component.getWidth()) / component.getHeight();
      // The height is fixed at 10000 and the width scaled to match, so grid shapes depend only on
      // the panel's proportions. A 1920 x 1080 panel gives 17778 x 10000.
      return new Rectangle((int) Math.round(10000 * aspectRatio), 10000);
   }

   public static int monitorToCellIndex(Grid grid, int monitor) {
      GridSize size = grid.getSize();
      int rows = size.getRows(), columns = size.getColumns();
      int cellCount = 0;
      for (int row = 0; row < rows; row++) {
         // Monitors are numbered row-major (row * columns + col). The for-update adds a monitor's
         // cell size only after the check, so the value returned is the number of view cells on
         // all earlier monitors. For example, monitors holding 4, 2 and 6 cells give 0, 4 and 6.
         for (int col = 0; col < columns; cellCount += GridIconFactory.cellSize(grid, row, col), col++) {
            if (row * columns + col == monitor) {
               return cellCount;
            }
         }
      }

      throw new IndexOutOfBoundsException("The monitor index [" + monitor + "] does not exist on this grid of size [" + size + "]");
   }

   private static Map filterMonitorMap(List views, Map monitorViewIndexMap) {
      Map filtered = Maps.newHashMap();
      for (Integer monitor : (Set<Integer>) monitorViewIndexMap.keySet()) {
         List views2 = (List) monitorViewIndexMap.get(monitor);
         //remove all the views associated to a 'blank' study
         List filterOutBlanks = Lists.newArrayList();
         for (Integer viewIndex : (List<Integer>) views2) {
            boolean put = true;
            // New lists are built for every monitor, so the source map, which may hold the shared
            // immutable empty list, is never modified.
            if (isBlankStudy(((FilmBox) views.get(viewIndex)).getSeries())) {
               put = false;
            }
            if (put) {
               filterOutBlanks.add(viewIndex);
            }
         }
         filtered.put(monitor, filterOutBlanks);
      }
      return filtered;
   }

   public static boolean isBlankStudy(ImageSeries series) {
      return series == null || series.isEmpty() || series.isVolumeBased();
   }

   private static int findNearestView(List views, Map monitorViewIndexMap, int selectedMonitorIndex, int selectedViewIndex) {
      List indexList = (List) monitorViewIndexMap.get(selectedMonitorIndex);
      // buildMonitorMap maps every monitor, so this lookup gets a list, possibly an empty one,
      // rather than null.
      if (indexList.isEmpty()) {
         return -1;
      }
      int preferedIndex = -1;
      for (Iterator it = indexList.iterator(); it.hasNext();) {
         int newIndex = (Integer) it.next();
         boolean valid = !isBlankStudy(((FilmBox) views.get(newIndex)).getSeries());
         //prefer the selected view, else the last valid view before it
         if (newIndex == selectedViewIndex && valid) {
            return selectedViewIndex;
         } else if ((preferedIndex == -1 || (newIndex < selectedViewIndex && valid))) {
            preferedIndex = newIndex;
         }
      }

      return preferedIndex;
   }

   /**
    * Tell you which monitor holds the provided view index given an existing
    * viewing area grid and an existing monitor grid.
    *
    * @param component
    * @param viewingAreaGrid
    * @param monitorGrids
    * @param viewIndex the index in the series to use (getViewIndex)
    * @return the monitor index holding the provided viewIndex parameter
    */
   public static int indexForComponent(Component component, Grid viewingAreaGrid, Grid monitorGrids, int viewIndex) {
      Preconditions.checkArgument(viewIndex >= 0);
      return findMonitorForView(buildMonitorMap(aspectRectangle(component), viewingAreaGrid, monitorGrids), viewIndex);
   }

   public static int getViewMonitorIndex(FilmBox view) {
      Preconditions.checkState(indexOfView(view) >= 0);
      ViewingArea series = view.getViewingArea();
      return indexForComponent(series.getPanel(), getMonitorGrid(series),
         getCopiedGrid(series), indexOfView(view));
   }

   public static int monitorIndexOf(ViewingArea series, FilmBox view) {
      return indexForComponent(series.getPanel(), getMonitorGrid(series), getComponentGrid(series.getPanel()), indexOfView(view));
   }

   public static int getMonitorIndex(FilmBox view) {
      int viewIndex = indexOfView(view);
      Preconditions.checkState(viewIndex >= 0);
      ViewingArea series = view.getViewingArea();
      return indexForComponent(series.getPanel(), getMonitorGrid(series), getComponentGrid(series.getPanel()), viewIndex);
   }

   /**
    * @param monitorViewIndexMap
    * @param viewIndex
    * @return the monitor associated with the viewIndex, throw an exception if
    * ther monitorViewIndexMap is wrongly build
    */
   public static int findMonitorForView(Map monitorViewIndexMap, int viewIndex) {
      for (Integer monitor : (Set<Integer>) monitorViewIndexMap.keySet()) {
         // A view index should appear in only one monitor's list. Otherwise the monitor returned
         // depends on the HashMap's iteration order.
         if (((List) monitorViewIndexMap.get(monitor)).contains(viewIndex)) {
            return monitor;
         }
      }
      throw new IllegalStateException("The monitorViewIndexMap should have a series view index that match the viewing area series view index[" + viewIndex + "]");
   }

   /**
    * Build the new Grid associated with the new viewing area grid and, when
    * provided, replace the grid of the given monitor.
    *
    * @param monitorGrids the current grid
    * @param grid the new grid shown by the monitor. If the new grid has the
    * same size as the old grid, do not recompute
    * @param monitorViewIndexMap
    * @param viewingAreaSelectionMonitorIndex
    * @param monitorGridReplacement
    * @param aspect
    * @return
    */
   public static Grid buildGridWithRestore(Grid monitorGrids, Grid grid, Map monitorViewIndexMap, int viewingAreaSelectionMonitorIndex, Grid monitorGridReplacement, Rectangle aspect) {
      Grid resultingGrid = buildGridFromMap(monitorGrids, grid, monitorViewIndexMap, aspect);
      if (monitorGridReplacement != null) {
         // The replacement goes into the cell of the monitor that holds the layout index,
         // replacing whatever buildGridFromMap put there.
         GridIconFactory.setCell(resultingGrid, viewingAreaSelectionMonitorIndex, monitorGridReplacement);
      }
      return resultingGrid;
   }

   public static Grid buildGridFromMap(Grid monitorGrids, Grid grid, Map monitorViewIndexMap, Rectangle aspect) {
      // When the sizes match, the current grid is copied together with its children, so each
      // monitor keeps its own layout.
      return grid.getSize().equals(monitorGrids.getSize())
         ? monitorGrids.copy()
         : buildSizedGrid(monitorViewIndexMap, aspect, grid, monitorGrids);
   }

   /**
    * Generate the rep of the resulting grid (translated from the monitorGrid)
    * with the appropriate study layouts. When the monitor grid is a single
    * uniform grid, its rows and columns are distributed over the cells of the
    * new grid.
    *
    * @param monitorViewIndexMap
    * @param aspect
    * @param grid
    * @param monitorGrid
    * @return the view grid
    *
    */
   public static Grid buildSizedGrid(Map monitorViewIndexMap, Rectangle aspect, Grid grid, Grid monitorGrid) {
      Grid resultGrid, nestedGrid;
      if ((nestedGrid = getNestedGrid(monitorGrid)) == null) {
         resultGrid = sizeCells(monitorViewIndexMap, aspect, grid);
      } else {
         resultGrid = grid.copy();
         int rows = resultGrid.getSize().getRows();
         int columns = resultGrid.getSize().getColumns();

         GridSize nestedSize = nestedGrid.getSize();
         // The nested uniform grid's rows and columns are split over the new grid's rows and
         // columns. When the nested grid is smaller than the new grid, the share is 0 and is
         // raised to 1.
         int psR = nestedSize.getRows() / rows,
            psC = nestedSize.getColumns() / columns;

         if (psR <= 0) {
            psR = 1;
         }
         if (psC <= 0) {
            psC = 1;
         }

         // The remainder is spread over the leading rows and columns. For 5 nested rows over 2
         // rows: psR = 2, loss = 1, sizes [3, 2]. For 1 nested row over 3 rows: psR is raised to
         // 1, loss = -2, sizes [1, 1, 1].
         int sizeLossR = nestedSize.getRows() - psR * rows,
            sizeLossC = nestedSize.getColumns() - psC * columns;

         int[] rowGridSize = distributeSize(rows, sizeLossR, psR),
            colGridSize = distributeSize(columns, sizeLossC, psC);

         for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
               resultGrid.setCell(r, c, new Grid(rowGridSize[r], colGridSize[c]));
            }
         }
      }
      return resultGrid;
   }

   private static int[] distributeSize(final int gridSize, int sizeLost, final int partitionSize) {
      if (sizeLost >= gridSize) {
         throw new IllegalArgumentException("You can now have more size lost than your gridsize.");
      }
      int[] sizes = new int[gridSize];
      Arrays.fill(sizes, partitionSize);
      // The first sizeLost entries get one extra each. A zero or negative loss leaves every entry
      // at partitionSize.
      for (int i = 0; i < gridSize; i++) {
         if (sizeLost <= 0) {
            return sizes;
         }
         sizeLost--;
         sizes[i]++;
      }
      throw new IllegalStateException("sizeLoss >= gridSize ");
   }

   /**
    * Verify if the row weights and the column weights of the grid are all equal.
    *
    * @param grid
    * @return true if all the rows and all the columns have the same weight
    */
   public static boolean isUniform(Grid grid) {
      return allEqual(grid.getRowFractions()) && allEqual(grid.getColumnFractions());
   }

   public static boolean allEqual(double[] sizes) {
      if (sizes == null || sizes.length <= 1) {
         return true;
      }
      double first = sizes[0];
      for (int i = 1; i < sizes.length; i++) {
         // Weights within 0.001 of the first one count as equal, which absorbs floating point
         // rounding.
         if (Math.abs(first - sizes[i]) > 0.001) {
            return false;
         }
      }
      return true;
   }

   public static Grid sizeCells(Map monitorViewIndexMap, Rectangle aspect, Grid grid) {
      Grid resultGrid = grid.copy();
      double[] columnWeights = resultGrid.getRowFractions();
      double[] rowWeights = resultGrid.getColumnFractions();
      int rows = resultGrid.getSize().getRows(),
         columns = resultGrid.getSize().getColumns();
      for (int r = 0; r < rows; r++) {
         for (int c = 0; c < columns; c++) {
            List viewIndices = (List) monitorViewIndexMap.get(r * columns + c);
            // A monitor with no views still gets a one-cell layout. The shape must fit within the
            // monitor's share of the aspect rectangle. For example, 17778 x 10000 with a column
            // weight of 0.5 and a row weight of 1 allows 8889 x 10000.
            int gridElement = viewIndices.isEmpty() ? 1 : viewIndices.size();
            Dimension maxSized = new Dimension((int) Math.round(aspect.width * columnWeights[c]), (int) Math.round(aspect.height * rowWeights[r]));
            resultGrid.setCell(r, c, new Grid(ScreenGridUtils.computeGridShape(gridElement, maxSized)));
         }
      }
      return resultGrid;
   }

   public static boolean isSingleCell(Grid grid) {
      return grid.getSize().equals(new GridSize(1, 1));
   }

   public static Grid getNestedGrid(Grid grid) {
      if (!isSingleCell(grid)) {
         return null;
      }

      //now get that first cell's only child grid
      Grid monitorGrid = GridIconFactory.getCell(grid, 0);
      // An empty single cell is treated as a uniform 1x1 grid.
      monitorGrid = monitorGrid != null ? monitorGrid : new Grid(1, 1);
      if (!isUniform(monitorGrid)) {
         monitorGrid = null;
      }
      return monitorGrid;
   }

   public static Grid collapseUniform(Grid grid) {
      Grid collapsedGrid = null;

      Grid gridA = grid.getCell(0, 0);
      if (gridA == null || !isUniform(gridA)) {
         return collapsedGrid;
      }

      // Only the first row's cells are compared against the first cell.
      for (int i = 1; i < grid.getSize().getColumns(); i++) {
         Grid gridB = grid.getCell(0, i);
         if (gridA.equals(gridB) == false) {
            return collapsedGrid;
         }
      }

      //by now, all the cells of the first row are the same
      collapsedGrid = new Grid(gridA.getSize().getRows(), grid.getSize().getColumns() * gridA.getSize().getColumns());
      return collapsedGrid;
   }

   /**
    * Builds the list of views for every cell of the grid, using empty views
    * where the monitor has no view to show.
    *
    * @param series
    * @param resultGrid
    * @param monitorViewIndexMap
    */
   public static List buildViewList(ViewingArea series, Grid resultGrid, Map monitorViewIndexMap) {
      return buildViewListAt(series, resultGrid, monitorViewIndexMap, -1);
   }

   private static List buildViewListAt(ViewingArea series, Grid resultGrid, Map monitorViewIndexMap, int oldViewIndex) {
      ArrayList viewList = Lists.newArrayList();
      int rows = resultGrid.getSize().getRows();
      int columns = resultGrid.getSize().getColumns();
      for (int row = 0; row < rows; row++) {
         for (int col = 0; col < columns; col++) {
            fillCell(series, resultGrid, monitorViewIndexMap, oldViewIndex, viewList, row, col, row * columns + col);
         }
      }
      return viewList;
   }

   /**
    * Populate the cell, shifting the monitor's views so that oldViewIndex
    * stays visible.
    *
    * @param series
    * @param resultGrid
    * @param monitorViewIndexMap
    * @param oldViewIndex
    * @param viewList
    * @param row
    * @param column
    * @param currentMonitor
    */
   private static void fillCell(ViewingArea series, Grid resultGrid, Map monitorViewIndexMap, int oldViewIndex, List viewList, int row, int column, int currentMonitor) {
      int cellCount = GridIconFactory.cellSize(resultGrid, row, column),
         pointCount = 0;
      List viewIndices = (List) monitorViewIndexMap.get(currentMonitor);
      if (viewIndices.contains(oldViewIndex)) {
         int oldLayoutCell = viewIndices.indexOf(oldViewIndex);
         if (oldLayoutCell >= cellCount) {
            // When the old view sits beyond the cells this monitor can show, the list is shifted
            // so that it lands in the last cell. With 3 cells and the old view at position 5,
            // pointCount is 3 and the cells show positions 3, 4 and 5.
            pointCount = oldLayoutCell - cellCount + 1;
         }
      }

      //this will fill in the cell
      for (int i = 0; i < cellCount; i++) {
         int viewIndex = -1;
         int positionCellIndex = i + pointCount;
         if (positionCellIndex < viewIndices.size()) {
            viewIndex = (Integer) viewIndices.get(positionCellIndex);
         }
         // Cells with no view left to show get an empty view, so the list always holds exactly
         // cellSize entries per monitor.
         if (viewIndex == -1) {
            viewList.add(createEmptyView(series));
         } else {
            viewList.add(series.getImageInfo(viewIndex));
         }
      }
   }

   private static SeriesViewDescription createSeriesOptions(ImageSeries filledIn, ProtocolRepository protocolRepository) {
      // Blank studies have no dataset to read, so UNKNOWN is used to pick the view description.
      Modality modality = isBlankStudy(filledIn) ? Modality.UNKNOWN : filledIn.getDataset().getModality();
      return OverlayFactory.getDisplayOptions(protocolRepository.getDisplaySettings(), modality);
   }

   public static ViewerMarker createEmptyView(ViewingArea series) {
      SeriesViewDescription sod = createSeriesOptions(ViewerSettingsSingleton.getInstance(), series.getContext().getContext());
      // An empty view always occupies a single 1x1 panel.
      sod.setGridDimensions(1, 1);
      ViewerMarker emptyView = series.createView(ViewerSettingsSingleton.getInstance(), sod);
      return emptyView;
   }

   private static OrderId getOrderId(ViewingArea series) {
      if (series.getContext() instanceof Viewer) {
         return (((Viewer) series.getContext()).getHangingProtocolController().getOrderId());
      } else {
         return null;
      }
   }

   /**
    * Exclude the series shown by the provided views from the provided
    * seriesKeyList.
    *
    * @param seriesKeyList
    * @param views
    * @return a copy of seriesKeyList without the series of the views
    */
   public static List excludeViewed(List seriesKeyList, List views) {
      List copiedList = Lists.newArrayList(seriesKeyList);
      for (Iterator i = views.iterator(); i.hasNext();) {
         FilmBox dview = (FilmBox) i.next();
         // remove(Object) drops one occurrence per view, so a key shown by two views is removed
         // twice.
         copiedList.remove(dview.getSeries().createSeriesHandle());
      }
      return copiedList;
   }

   private static List getStudies(ViewingArea series) {
      return StudyList.removeFiltered(series.getContext().getModel().getSeriesList(), true);
   }

   private static ImageSeries findStudy(List series, OrderId orderId, DatasetKey seriesKey) {
      for (SessionSeries series2 : (List<SessionSeries>) series) {
         // A null order id matches a series from any study. Otherwise the accession number must
         // match too.
         if (seriesKey.getSeriesUid().equals(series2.getSeriesUid()) && (orderId == null || series2.getStudy().getAccessionNumber().equals(orderId.getAccessionNumber()))) {
            ImageSeries imageSeries2 = series2.getImageSeries(seriesKey.getFrameIndex());
            return imageSeries2;
         }
      }
      // When nothing matches, the blank-series marker is returned instead of null.
      return ViewerSettingsSingleton.getInstance();

   }

   /**
    * Fill the blank views of the given monitor with the series not shown yet.
    *
    * @param series
    * @param entryIndex
    */
   public static void refreshCell(ViewingArea series, int entryIndex) {
      Grid monitorGrid = getMonitorGrid(series),
         cellElement = monitorGrid.getCell(0, entryIndex);
      // A monitor without a child grid counts as one cell, the same rule getSpanOfMonitor uses.
      int cellCount = cellElement == null ? 1 : cellElement.countLeafCells();
      int monitorCellIndex = monitorToCellIndex(monitorGrid, entryIndex);
      fillRange(series, monitorCellIndex, monitorCellIndex + cellCount);
   }

   public static void refreshAll(ViewingArea series) {
      int allCellCount = getMonitorGrid(series).countLeafCells();
      // Filling assumes one view per cell. A mismatch would index the wrong views.
      if (getSeriesViews(series).size() != allCellCount) {
         throw new IllegalStateException();
      }
      fillRange(series, 0, allCellCount);
   }

   private static void fillRange(final ViewingArea series, final int startCellIndex, final int endCellIndex) {
      final List currentViews = getSeriesViews(series);
      final OrderId orderId = getOrderId(series);
      final List studies = getStudies(series);
      List seriesKeyList = excludeViewed(NavigationController.getSeriesKeys(series), currentViews);
      for (int i = startCellIndex; i < endCellIndex; i++) {
         //break if we don't have anything to fill in with
         if (seriesKeyList.isEmpty()) {
            break;
         }
         //only fill the views showing the blank series
         if (((FilmBox) currentViews.get(i)).getSeries() == ViewerSettingsSingleton.getInstance()) {
            DatasetKey seriesKey = (DatasetKey) seriesKeyList.get(0);
            ImageSeries filledIn = findStudy(studies, orderId, seriesKey);
            // A key is consumed only when its series is found. An unmatched key stays at the head
            // of the list and is tried again for the next blank view.
            if (filledIn != ViewerSettingsSingleton.getInstance()) {
               seriesKeyList.remove(0);
               SeriesViewDescription description = StudyViewUtilities.getPanelFor((Viewer) series.getContext(), i, filledIn.getDataset().getModality(), filledIn.getDataset().getImageCount());
               series.setSeries(i, filledIn.createSeriesHandle().getSeriesUid(), filledIn.createSeriesHandle().getFrameIndex(), PersistentImageId.NOT_USED,
                  description);
            }
         }
      }
   }

   /**
    * find mapping between the monitor index and the viewList element that would
    * be assigned to a certain layout view
    *
    * @param aspect
    * @param grid the monitorGrid size
    * @param screenGrid
    * @return the map containing the mapping between each grid monitor's index
    * and the list of view index that it should display
    */
   public static Map buildMonitorMap(Rectangle aspect, Grid grid, Grid screenGrid) {
      Map monitorIndexViewListMap = Maps.newHashMap();
      GridIconFactory.visitCellsIn(grid, createMapper(screenGrid, aspect, monitorIndexViewListMap), aspect);
      //map every monitor without views to an empty list so that no lookup returns null
      int monitorCount = screenGrid.countLeafCells();
      for (int monitor = 0; monitor < monitorCount; monitor++) {
         if (monitorIndexViewListMap.get(monitor) == null) {
            // This is the shared immutable empty list. Code reading the map must build new lists
            // instead of adding to it, as filterMonitorMap does.
            monitorIndexViewListMap.put(monitor, Collections.EMPTY_LIST);
         }
      }
      return monitorIndexViewListMap;
   }

   private static GridCellVisitor createMapper(final Grid grid, final Rectangle container, final Map monitorIndexViewListMap) {
      return new MonitorAssignment(grid, container, monitorIndexViewListMap);
   }

   public static Pair getViewCoordinates(FilmBox dview) {
      Grid grid = getCopiedGrid(dview.getViewingArea());
      int monitorIndex = getViewMonitorIndex(dview);
      // The monitor index is row-major, so with 3 columns, monitor 4 is at row 1, column 1.
      int row = monitorIndex / grid.getSize().getColumns(), column = monitorIndex % grid.getSize().getColumns();
      return Pair.newPair(row, column);
   }

   /**
    * gives the span of views assigned to the view's monitor
    *
    * @param dview
    * @return the span of the monitor
    */
   public static Pair getViewSpan(FilmBox dview) {
      return getSpanOfMonitor(getMonitorGrid(dview.getViewingArea()), getViewMonitorIndex(dview));
   }

   /**
    * Get the span corresponding to start and the end of a view.
    *
    * @param monitorGrid
    * @param monitorIndex
    * @return A pair with the start representing the key and the end representing the last index (inclusive !)
    */
   public static Pair getSpanOfMonitor(Grid monitorGrid, int monitorIndex) {
      int start = monitorToCellIndex(monitorGrid, monitorIndex);
      Grid monitorCell = monitorGrid.getCell(0, monitorIndex);
      // The end index is inclusive. A monitor starting at 6 with 4 cells gives (6, 9).
      return new Pair(start, start + (monitorCell == null ? 1 : monitorCell.countLeafCells()) - 1);
   }

   public static Grid getMonitorGrid(ViewingArea series) {
      // The view panel's layout must be a GridElementLayout, or this cast throws.
      return ((GridElementLayout) series.getPanel().getLayout()).getGridCopy();
   }

   public static Grid getComponentGrid(Component c) {
      return gridForComponent(c, defaultRatio);
   }

   public static Grid getRectGrid(Rectangle rectangle) {
      return gridForRectangle(rectangle, defaultRatio);
   }

   public static int getGridCellCount(ViewingArea series) {
      return getCopiedGrid(series).countLeafCells();
   }

   public static int getComponentCellCount(ViewingArea series) {
      return getComponentGrid(series.getPanel()).countLeafCells();
   }

   public static Grid gridForComponent(Component component, double edgePercentage) {
      return gridForRectangle(ScreenGridUtils.getScreenBounds(component), edgePercentage);
   }

   private static Grid gridForRectangle(Rectangle rectangle, double edgePercentage) {
      // A grid matched against the actual screens is preferred. The computed screen grid size is
      // used only when no screen is similar enough.
      Grid customGrid = createGrid(rectangle, edgePercentage);
      if (customGrid != null) {
         return customGrid;
      }
      GridSize gridSize = ScreenGridUtils.getScreenGridSize(rectangle, ScreenGridUtils.DEFAULT_SCREEN_PROVIDER);
      // A grid size with zero rows or zero columns falls back to a single cell, so callers always
      // get a usable grid.
      if (gridSize.getColumns() == 0 || gridSize.getRows() == 0) {
         return new Grid(1, 1);
      }
      return new Grid(gridSize);
   }

   public static Grid getViewGrid(FilmBox dview) {
      return Preconditions.checkNotNull(getGridForMonitor(dview.getViewingArea(), getViewMonitorIndex(dview)));
   }

   public static Grid getGridForMonitor(ViewingArea series, int monitorIndex) {
      return getMonitorGrid(series).getCell(0, monitorIndex);
   }

   public static Grid getCopiedGrid(ViewingArea series) {
      return GridIconFactory.clearCells(getMonitorGrid(series));
   }

   /**
    * Returns the grid matching the merged screen bounds of the views shown on
    * the given monitor.
    *
    * @param series
    * @param monitorIndex
    * @return
    */
   public static Grid getMonitorGridFor(ViewingArea series, int monitorIndex) {
      Grid grid = getMonitorGrid(series);
      int viewCount = 0;
      for (int i = 0; i < monitorIndex; i++) {
         // Every monitor before the requested one must have a child grid, because their cell
         // counts give the offset of its first view.
         Grid monitorGrid = Preconditions.checkNotNull(GridIconFactory.getCell(grid, i));
         viewCount += monitorGrid.countLeafCells();
      }
      Grid monitorGrid = GridIconFactory.getCell(grid, monitorIndex);
      List indices = Lists.newArrayList();
      for (int i = viewCount; i < viewCount + monitorGrid.countLeafCells(); i++) {
         indices.add(i);
      }

      List views = getSeriesViews(series);
      Rectangle mergedBound = null;
      for (Iterator it = indices.iterator(); it.hasNext();) {
         Integer index = (Integer) it.next();
         Rectangle viewScreenBound = getViewScreenBounds((FilmBox) views.get(index));
         if (mergedBound == null) {
            mergedBound = viewScreenBound;
         } else {
            // Rectangle.add grows mergedBound into the union. The first bound is a new rectangle
            // from getViewScreenBounds, so growing it affects nothing else.
            mergedBound.add(viewScreenBound);
         }
      }

      return getRectGrid(mergedBound);
   }

   private static Rectangle getViewScreenBounds(FilmBox dview) {
      Component parent = (Component) Preconditions.checkNotNull(dview.getParent());
      Point location = new Point(dview.getLocation());
      // The view's location is relative to its parent, so it is converted to screen coordinates
      // before being matched against screen bounds.
      SwingUtilities.convertPointToScreen(location, parent);
      return new Rectangle(location, dview.getSize());
   }

   private static void restoreLayout(ViewingArea series, Grid grid, List list) {
      int gridCellCount = grid.countLeafCells();
      // The view list must supply exactly one entry per grid cell.
      Preconditions.checkState(gridCellCount == list.size(),
         "The grid element count[" + gridCellCount + "] "
         + "does not match the GridLocationRestoreState list "
         + "count[" + list.size() + "]");
      //set the views, then the layout of the grid
      series.setSeriesList(list);
      series.applyGridLayout(new GridElementLayout(grid), true);
   }

}
