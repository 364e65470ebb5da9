/*
 * Keyboard shortcuts for the viewer, run after the base handler; a key the base handler consumed
 * is left alone. Ctrl keys exit, open the search frame or a DICOM directory; Ctrl+digit picks a
 * cell count, and a grid shape derived from the screen size is dispatched for the selected series
 * view. Plain keys zoom, page, deselect or toggle the layout, and digits pick a grid. That grid's
 * orientation follows the aspect of the selected cell or of most cells, depending on the stored
 * layout policy. Each handler consumes the event only when it acted, so unhandled keys go on to
 * the next handler.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Handler.GUIExitHandler;
import Viewer.Layout.Grid;
import Viewer.Preferences.SeriesMonitorLayoutPolicy;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.geom.Dimension2D;
import java.util.List;

/**
 * This class is responsible for handling keyboard shortcuts of the viewer.
 */
public class ViewerKeyHandler extends KeyboardShortcutHandler
{
    public ViewerKeyHandler(Viewer context)
    {
        super(context);
    }

    @Override
    public void handleCtrlKey(KeyEvent event)
    {
        super.handleCtrlKey(event);
        if (event.isConsumed())
        {
            return;
        }

        if (!isCtrlDown(event))
        {
            return;
        }

        // Handled branches fall through to the consume below; the else branch returns because
        // handleLayoutKey consumes the event itself.
        if ((event.getKeyCode() == KeyEvent.VK_X) || (event.getKeyCode() == KeyEvent.VK_Q))
        {
            GUIExitHandler.confirmExit();
        }
        else if (event.getKeyCode() == KeyEvent.VK_N)
        {
            // The session's navigator is its search frame, opened at the patient search.
            getViewer().getContext().getSearchFrame().show();
            getViewer().getContext().getSearchFrame().selectTab("PatientSearch");
        }
        else if (event.getKeyCode() == KeyEvent.VK_O)
        {
            new OpenDicomDirAction(getViewer()).openDicomDir();
        }
        else
        {
            handleLayoutKey(event);
            return;
        }
        event.consume();
    }

    @Override
    public void handlePlainKey(KeyEvent event)
    {
        super.handlePlainKey(event);
        if (event.isConsumed())
        {
            return;
        }

        if (!isPlainKey(event))
        {
            return;
        }

        // The event source must be an ImageView, or this cast throws ClassCastException.
        final ImageView imageView = (ImageView) event.getSource();
        final Viewer viewer = getViewer();
        if ((event.getKeyCode() == KeyEvent.VK_ADD) || (event.getKeyCode() == KeyEvent.VK_EQUALS))
        {
            // The factors 1.25 and 0.8 are reciprocals, so one zoom in followed by one zoom out
            // restores the original scale.
            ZoomTool.zoomBy(imageView, 1.25);
        }
        else if ((event.getKeyCode() == KeyEvent.VK_MINUS) || (event.getKeyCode() == KeyEvent.VK_SUBTRACT))
        {
            ZoomTool.zoomBy(imageView, 0.8);
        }
        else if (event.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
        {
            viewer.getHangingProtocolController().getImageLoader().dispatchWithListener(imageView.getDataSource(), NavigationKey.PAGE_DOWN);
        }
        else if (event.getKeyCode() == KeyEvent.VK_PAGE_UP)
        {
            viewer.getHangingProtocolController().getImageLoader().dispatchWithListener(imageView.getDataSource(), NavigationKey.PAGE_UP);
        }
        else if (event.getKeyCode() == KeyEvent.VK_S)
        {
            final ViewingArea layout = getViewer().getImageLayout();
            if ((layout != null) && (layout.getSelectedSeriesView() != null))
            {
                layout.getSelectedSeriesView().deselectAll();
            }
        }
        else if (event.getKeyCode() == KeyEvent.VK_L)
        {
            viewer.getModel().toggleLayout();
        }
        else
        {
            handleGridPolicyKey(event);
            return;
        }
        event.consume();
    }

    private Viewer getViewer()
    {
        return (Viewer) context;
    }

    /*
           Layout key set.
    */

    private static int countForKey(int keyCode)
    {
        // Maps digit keys, top row or keypad, to cell counts 1, 2, 3, 4, 6, 9, 12, 16 and 18,
        // which match the products of gridForKey's grids; any other key gives 0, meaning no layout
        // key.
        int count = 0;
        switch (keyCode)
        {
            case KeyEvent.VK_1:
            case KeyEvent.VK_NUMPAD1:
                count = 1;
                break;
            case KeyEvent.VK_2:
            case KeyEvent.VK_NUMPAD2:
                count = 2;
                break;
            case KeyEvent.VK_3:
            case KeyEvent.VK_NUMPAD3:
                count = 3;
                break;
            case KeyEvent.VK_4:
            case KeyEvent.VK_NUMPAD4:
                count = 4;
                break;
            case KeyEvent.VK_5:
            case KeyEvent.VK_NUMPAD5:
                count = 6;
                break;
            case KeyEvent.VK_6:
            case KeyEvent.VK_NUMPAD6:
                count = 9;
                break;
            case KeyEvent.VK_7:
            case KeyEvent.VK_NUMPAD7:
                count = 12;
                break;
            case KeyEvent.VK_8:
            case KeyEvent.VK_NUMPAD8:
                count = 16;
                break;
            case KeyEvent.VK_9:
            case KeyEvent.VK_NUMPAD9:
                count = 18;
                break;
            default:
                count = 0;
        }
        return count;
    }

    /**
     * Maps a digit key to a grid, oriented by the landscape flag.
     */
    private static Grid gridForKey(int keyCode, boolean landscape)
    {
        // Non-digit keys leave grid null, and callers then return without consuming the event.
        Grid grid = null;
        switch (keyCode)
        {
            case KeyEvent.VK_1:
            case KeyEvent.VK_NUMPAD1:
                grid = new Grid(1, 1);
                break;
            case KeyEvent.VK_2:
            case KeyEvent.VK_NUMPAD2:
                // Oriented pairs flip with the flag: for example, key 5 gives Grid(2, 3) in
                // landscape and Grid(3, 2) otherwise; square grids ignore the flag.
                grid = landscape ? new Grid(1, 2) : new Grid(2, 1);
                break;
            case KeyEvent.VK_3:
            case KeyEvent.VK_NUMPAD3:
                grid = landscape ? new Grid(1, 3) : new Grid(3, 1);
                break;
            case KeyEvent.VK_4:
            case KeyEvent.VK_NUMPAD4:
                grid = new Grid(2, 2);
                break;
            case KeyEvent.VK_5:
            case KeyEvent.VK_NUMPAD5:
                grid = landscape ? new Grid(2, 3) : new Grid(3, 2);
                break;
            case KeyEvent.VK_6:
            case KeyEvent.VK_NUMPAD6:
                grid = new Grid(3, 3);
                break;
            case KeyEvent.VK_7:
            case KeyEvent.VK_NUMPAD7:
                grid = landscape ? new Grid(3, 4) : new Grid(4, 3);
                break;
            case KeyEvent.VK_8:
            case KeyEvent.VK_NUMPAD8:
                grid = new Grid(4, 4);
                break;
            case KeyEvent.VK_9:
            case KeyEvent.VK_NUMPAD9:
                grid = landscape ? new Grid(3, 6) : new Grid(6, 3);
                break;
        }
        return grid;
    }

    private static boolean isLandscape(Dimension size)
    {
        // Zero or negative sizes count as landscape, and so does a square. Example: 800x600 gives
        // 1.33, landscape; 600x800 gives 0.75, portrait.
        return (size.height <= 0) || (size.width <= 0) || (size.getWidth() / size.getHeight() >= 1.0);
    }

    private void handleLayoutKey(KeyEvent event)
    {
        if (!event.isConsumed() && isCtrlDown(event))
        {
            final int count = countForKey(event.getKeyCode());
            if (count == 0)
            {
                return;
            }
            // Consumed as soon as a digit is recognised, even if no series area or selected view
            // is found below.
            event.consume();

            final ViewingArea series = getViewer().getImageLayout();
            if (series == null)
            {
                return;
            }
            FilmBox selectedView = series.getSelectedSeriesView();
            if (selectedView == null)
            {
                return;
            }
            // The cell count and the selected view's screen size decide the grid shape.
            GridSize shape = ScreenGridUtils.computeGridShape(count,
                    ScreenGridUtils.getScreenBounds(selectedView).getSize());
            getViewer().getHangingProtocolController().getImageLoader().dispatchWithGrid(selectedView, new Grid(shape), false);
        }
    }

    /**
     * Handle keys for series layout policies.
     */
    private void handleGridPolicyKey(KeyEvent event)
    {
        if (!event.isConsumed() && isPlainKey(event))
        {
            final ViewingArea series = getViewer().getImageLayout();
            if (series == null)
            {
                return;
            }
            Grid layoutGrid;
            final SeriesMonitorLayoutPolicy policy = AppearancePreferenceStore.getSeriesMonitorLayoutPolicy(
                    getViewer().getDisplaySettings().getPreferenceNode());
            final Grid monitor = LayoutUtils.getComponentGrid(series.getPanel());
            // SELECTED orients the grid by the selected view's cell; every other policy orients it
            // by the cell majority and applies it across the series.
            switch (policy)
            {
                case SELECTED:
                    FilmBox view = series.getSelectedSeriesView();
                    if (view == null)
                    {
                        return;
                    }
                    // Converts the selected view's index into its cell index within the component
                    // grid.
                    int cellIndex = LayoutUtils.indexForComponent(series.getPanel(),
                            LayoutUtils.getMonitorGrid(series), monitor,
                            LayoutUtils.indexOfView(view));
                    Dimension cellSize = scaledCellSize(series.getPanel().getSize(), monitor, cellIndex);
                    layoutGrid = gridForKey(event.getKeyCode(), isLandscape(cellSize));
                    if (layoutGrid == null)
                    {
                        return;
                    }
                    applyGridLayout(layoutGrid);
                    break;
                default:
                    // Add layout to leaf-cells.
                    int leafCellCount = monitor.countLeafCells();
                    int landscapeCount = 0;
                    for (int i = 0; i < leafCellCount; i++)
                    {
                        if (isLandscape(scaledCellSize(series.getPanel().getSize(), monitor, i)))
                        {
                            landscapeCount++;
                        }
                    }
                    // Integer halving makes the test lenient: 3 leaf cells need only 1 landscape
                    // cell (3/2 = 1), and 0 cells count as landscape.
                    layoutGrid = gridForKey(event.getKeyCode(), (landscapeCount >= (leafCellCount / 2)));
                    if (layoutGrid == null)
                    {
                        return;
                    }
                    applyGridToSeries(layoutGrid);
                    break;
            }
            Log.trace("Set SeriesView layout grid with policy " + policy + " to [" + layoutGrid + "]");
            // Consumed only after a grid was found and applied; an unmatched key returns earlier
            // and stays unconsumed.
            event.consume();
        }
    }

    private static Dimension scaledCellSize(Dimension components, Grid monitor, int index)
    {
        Dimension2D cellSize = GridIconFactory.cellDimensions(monitor, index);

        Dimension d = new Dimension();
        // Multiplies the panel size by the cell's factors. Example: factors 0.5 by 1.0 on a
        // 1200x800 panel give 600x800, which is portrait.
        d.setSize(components.getWidth() * cellSize.getWidth(), components.getHeight() * cellSize.getHeight());
        return d;
    }

    /**
     * selected series view layout to cell grid.
     */
    private void applyGridLayout(Grid toCellGrid)
    {
        getViewer().getHangingProtocolController().getImageLoader().dispatchGrid(getViewer().getImageLayout().getSelectedSeriesView(),
                toCellGrid);
    }

    private void applyGridToSeries(Grid toCellGrid)
    {
        final ViewingArea imageSeries = getViewer().getImageLayout();
        final Grid cells = LayoutUtils.getComponentGrid(imageSeries.getPanel());
        // The first argument is the key grid's column count and the second is the component grid's
        // row count times the key grid's row count. Example: a 2-row, 3-column key grid on 2
        // component rows gives Grid(3, 4).
        GridElementLayout newLayout = LayoutUtils.toLayout(new Grid(toCellGrid.getColumnCount(),
                cells.getRowCount() * toCellGrid.getRowCount()));
        getViewer().getHangingProtocolController().getImageLoader().dispatchWindowLevel(newLayout, false);
        // Try to fill images.
        fillSeriesImages(imageSeries);
    }

    /**
     * Fills the views that show the default content with series not yet viewed, while any are left.
     */
    private void fillSeriesImages(ViewingArea final2DArea)
    {
        List pages = LayoutUtils.getSeriesViews(final2DArea);
        // Keys of series not already shown in any view, taken from the front as empty views are
        // met.
        List keys = LayoutUtils.excludeViewed(NavigationController.getSeriesKeys(final2DArea), pages);
        int index = 0;
        // Index counts every view, filled or not, so it stays the position of the current page
        // when passed to setSeriesKey.
        for (FilmBox page : (List<FilmBox>) pages)
        {
            if (keys.isEmpty())
            {
                break;
            }
            if (page.getSeries().isEmpty())
            {
                // Fill this view with a series.
                DatasetKey newSeries = (DatasetKey) keys.remove(0);
                SessionSeries seriesModel = getViewer().getModel().findSeries(newSeries.getSeriesUid());
                // Defaults used when the session model has no series for the key: unknown modality
                // and a single frame.
                Modality modality = Modality.UNKNOWN;
                int frameCount = 1;
                if (null != seriesModel)
                {
                    modality = seriesModel.getModality();
                    frameCount = seriesModel.getImageCount();
                }
                final2DArea
                        .setSeriesKey(index, newSeries, StudyViewUtilities.getPanelFor(getViewer(), index, modality,
                                frameCount));
            }
            ++index;
        }
    }
}
