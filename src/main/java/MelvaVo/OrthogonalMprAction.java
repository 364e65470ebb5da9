/*
 * Swing action that builds coronal and sagittal reconstruction series from the selected view's
 * series and places them in two cells of the viewer's grid. Viewer events keep the action current:
 * each event picks a series, ImageValidator checks whether it can be reformatted, and the result
 * sets the enabled state and tooltip. Running the action groups the images, builds both volumes,
 * registers each as a session series, dispatches it to a computed grid cell and scrolls it to the
 * current view's image centre. Listeners are registered in the constructor and removed when the
 * viewer closes.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.GuiUtilities;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.ImageGridGrouping;
import com.syrobex.lib.imaging.transform.ImageNormalizer;

import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.Action;

public class OrthogonalMprAction extends OsxAwareAction implements EventListener
{

    private Viewer viewer;
    private Action action;
    
    public OrthogonalMprAction(Viewer viewer)
    {        
        this.viewer = viewer;
        
        this.action = ActionBuilder.createAction
            ("ORTHOGONAL-MPR",
             "Orthogonal MPR",
             IconLoader.getIcon("orthogonal-planes.png"),
             this);
        
        // Stays disabled until the first event runs updateActionTooltip.
        setActionEnabled(false);
        viewer.addEventListener(ImageViewEvent.class, this);
        viewer.addEventListener(ViewerRefreshEvent.class, this);
        viewer.addEventListener(SeriesSelectionEvent.class, this);
        
        // Removes the same three registrations when the viewer closes, so the closed viewer no
        // longer holds this object as a listener.
        viewer.addViewerListener(new ViewerListener()
        {
            @Override
            public void onClosed(Viewer target)
            {
                target.removeEventListener(ImageViewEvent.class, OrthogonalMprAction.this);
                target.removeEventListener(ViewerRefreshEvent.class, OrthogonalMprAction.this);
                target.removeEventListener(SeriesSelectionEvent.class, OrthogonalMprAction.this);
            }
        });
    }

    public Action getAction()
    {
        return action;
    }
    
    private void setActionEnabled(boolean enabled)
    {
        action.setEnabled(enabled);
    }
    
    @Override
    public void executeAction(ActionEvent event)
    {
        createOrthogonalVolumes();
    }
    
    private void createOrthogonalVolumes()
    {
        ImageSeries context = getCurrentSeries();
        ImageId imageId = getCurrentView().getCurrentImageId();
        ImageGridGrouping grouping = ImageGridGroupingFactory.createImageGrouping(context);
        List imageSet = grouping.getGroupContaining(imageId);
        if (ImageValidator.getReformatError(context, imageSet) != null)
        {
            // The current group can't be reconstructed, so use the largest group.
            imageSet = grouping.getLargestGroup();
        }
        // createVolumes returns coronal then sagittal, or an empty array on failure, so the volume
        // at index i goes to cell targetLocations[i] and a failure displays nothing.
        TransferQueue[] volumes = createVolumes(context, imageSet, 
            SeriesHeaderUtils.createImageNormalizer(context.getSeriesHeader(), imageSet));
        displayVolumes(volumes, computeGridLocations(), 
            getCurrentView().getRenderContext().getImageCenterLocation());
    }

    private ImageSeries getCurrentSeries()
    {
        ImageView view = getCurrentView();
        return view == null ? null : view.getDataset();
    }

    private ImageView getCurrentView()
    {
        return viewer.getImageLayout().getSelectedSeriesView().getCurrentView();
    }
    
    /**
     * Both volumes use the same image set and normalizer. Any exception from either build is
     * logged, reported to the viewer context as a minor internal error and turned into an empty
     * array instead of propagating.
     */
    private TransferQueue[] createVolumes(ImageSeries context, List imageSet, 
        ImageNormalizer scale)
    {
        try
        {
            TransferQueue coronalVolume = 
                OrthoVolumeBuilder.createCoronal(context, imageSet, scale);
            TransferQueue sagittalVolume = 
                OrthoVolumeBuilder.createSagittal(context, imageSet, scale);
            return new TransferQueue[] {coronalVolume, sagittalVolume};
        }
        catch (Exception e)
        {
            Log.exception("OrthoVolume construction failed", e);
            ErrorLogger.getInstance().reportError(viewer.getContext(),
                    "Reconstruction failed for series: " + 
                        context.getSeriesHeader().getSeriesDescription(), null,
                    NotificationSeverity.MINOR, NotificationType.INTERNAL,
                    "IV_15");
                    return new TransferQueue[0];
        }
    }

    private void displayVolumes(TransferQueue[] volumes, int[] targetLocations, 
        AbsoluteLocation referenceLocation)
    {
        for (int i = 0; i < volumes.length; i++)
        {
            TransferQueue volume = volumes[i];
            // A negative cell index releases the built volume instead of displaying it.
            if (targetLocations[i] < 0)
            {
                Log.warning("Invalid grid location "+targetLocations[i]+" computed for ortho volume "+
                        volume.getSeriesHeader().getSeriesDescription());
                volume.release();
            }
            else
            {
	            // Gets or creates the session series for the volume's header and fills it from the
	            // volume. It then adds the series to the viewer model, loads it into the target
	            // cell and scrolls that cell to the reference location.
	            SeriesSet repository = viewer.getContext().getSeriesSet();
	            SessionSeries series = repository.getOrCreateSeries(volume.getSeriesHeader(), SeriesCategory.internalVisible);
	            try
	            { 
	                repository.updateSeriesFromImage(series, volume, 1, false);
	                
	                viewer.getModel().addSeries(series);
	                
	                if (targetLocations[i] >= 0)
	                {
	                    viewer.getHangingProtocolController().getImageLoader().dispatchImage(targetLocations[i], 
	                        series, 0, PersistentImageId.NOT_USED, 
	                        null, true);
	                    showVolumeLocation
	                        (viewer.getImageLayout().getSeriesView(targetLocations[i]),
	                         referenceLocation);
	                }            
	            }
	            catch (SeriesMultiViewException e)
	            {
	                // SeriesMultiViewException is treated as impossible here and rethrown
	                // unchecked.
	                throw new IllegalStateException("Unexpected Exception.", e);
	            }
	            finally
	            {
	                // The series obtained above is released once, whether the steps in the try
	                // succeed or throw.
	                series.release();
	            }
            }
        }
    }

    private void showVolumeLocation(FilmBox volumeFilmBox, AbsoluteLocation referenceLocation)
    {
        // A missing film box at the target cell skips the scroll.
        if(volumeFilmBox == null)
            return;
        MprUtils.scrollToLocation(volumeFilmBox.getCurrentView(), referenceLocation);
    }

    @Override
    public void eventReceived(EventObject event)
    {
        // Picks the series to validate. An ImageViewEvent uses its source view's series, and a
        // refresh uses the ViewerSettingsSingleton instance. A series selection event uses the
        // selected film box's series, or the singleton when nothing is selected.
        if(event instanceof ImageViewEvent)
        {
            updateActionTooltip
                (((ImageView)event.getSource()).getDataSource().getSeries());
        }
        else if(event instanceof ViewerRefreshEvent)
        {
            updateActionTooltip
                (ViewerSettingsSingleton.getInstance());
        }
        else
        {
            FilmBox filmBox = viewer.getImageLayout().getSelectedSeriesView();
            updateActionTooltip
                (filmBox == null ? ViewerSettingsSingleton.getInstance() : filmBox.getSeries());
        }
    }

    private void updateActionTooltip(ImageSeries series)
    {
        String message = null;
        
        // An empty series disables the action with "Empty viewport.". Otherwise the validator is
        // asked with a null image set, and any message it returns disables the action and becomes
        // the tooltip detail.
        if(series.isEmpty())
            message = "Empty viewport.";
        else
            message = ImageValidator.getReformatError(series, null);
        
        boolean enabled = message == null;
        setActionEnabled(enabled);
        
        String explanation = null;
        if(enabled)
        {
            explanation = "Create Orthogonal MPR series";
        }
        else
        {
            explanation = 
                GuiUtilities.getToolTip("MPR creation disabled", message);
        }
        
        action.putValue(Action.SHORT_DESCRIPTION, explanation);
    }

    /**
     * Returns the grid cell indexes for the coronal and sagittal volumes; grids of one column or
     * one row use getDefaultLocations. Otherwise the first cell is beside the selected one in its
     * row, and the second is one row below, or one row above when below would pass the cell count.
     * In a 3 x 3 grid, selecting cell 5 gives {4, 8} and selecting cell 7 gives {8, 4}.
     */
    private int[] computeGridLocations()
    {
        ViewingArea seriesLayout = viewer.getImageLayout();
        GridElementLayout imageLayout = seriesLayout.getLayoutManager();
        GridSize displaySize = imageLayout.getGrid().getSize();
        int maxColumns = displaySize.getColumns();
        if (maxColumns == 1)
        {
            return getDefaultLocations();
        }
        else if (displaySize.getRows() == 1)
        {
            return getFallbackLocations();
        }
        else
        {
            int mainImageColumn = seriesLayout.getSelectedIndex(); 
            int volumeColumn = adjacentIndex(mainImageColumn, maxColumns);
            int volumeRow = offsetLocation(mainImageColumn, maxColumns, imageLayout.getCellCount());
            System.out.println("Location = {"+volumeColumn+", "+volumeRow+"} of "+displaySize);
            return new int[] {volumeColumn, volumeRow};
            
        }
       
    }

    /**
     * Steps forward by step when the result stays below limit, otherwise steps back by step; the
     * result is negative when index is less than step.
     */
    private int offsetLocation(int index, int step, int limit)
    {
        return index + step < limit ? index + step : index - step;
    }

    /**
     * Moves to the next index unless index sits in the last column of a row that is limit wide,
     * where it moves to the previous one.
     */
    private int adjacentIndex(int index, int limit)
    {
        return (index % limit) == (limit - 1) ? index - 1 : index + 1;
    }

    /**
     * Every branch currently returns cells 1 and 2; a cell equal to the selected one is replaced
     * by cell 0.
     */
    private int[] getDefaultLocations()
    {
        int[] locations;
        ViewingArea seriesLayout = viewer.getImageLayout();
        int currentIndex = seriesLayout.getSelectedIndex();
        int maxColumns = seriesLayout.getLayoutManager().getGrid().getColumnCount();
        if (currentIndex == 0)
        {
            locations = new int[] {1, 2};
        }
        else if (maxColumns == 2)
        {
            locations = new int[] {1, 2};
        }
        else if (currentIndex == maxColumns - 1)
        {
            locations = new int[] {1, 2};
        }
        else
        {
            locations = new int[] {1, 2};
        }
        // For example, with cell 1 selected the result is {0, 2}.
        for (int i = 0; i < locations.length; i++)
        {
            if (locations[i] == currentIndex)
                locations[i] = 0;
        }
        return locations;
    }

    /**
     * Single-row grids get the same cells as single-column ones.
     */
    private int[] getFallbackLocations()
    {
        return getDefaultLocations();
    }

}
