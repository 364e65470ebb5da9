/*
 * Sets up a presentation-only, editable viewing area for key images that uses one grid cell.
 * Subclasses supply the title. Image displays created here are marked not syncable. The tiling
 * query and the sync setter both work on the model's handling flag. For reconstructed series, the
 * image view takes its aspect ratio and panel size from the image snapshot before the superclass
 * builds the view.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.BorderFactory;

public abstract class KeyImageViewingArea extends ViewingAreaDelegate
{
    private static final String VIEWING_AREA_NAME = "KeyImage ViewingArea";

    public KeyImageViewingArea(ViewerFrame context)
    {
        super(context);
    }

    /**
     * Subclasses provide the title shown on the viewing area created in getSeries.
     */
    public abstract String getTitle();

    @Override
    public ViewingArea getSeries()
    {
        // A new area is built on each call and given a one-pixel gray border.
        ViewingArea result = new ViewingArea(getTitle(), context, this, context.getModel());
        result.getPanel().setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
        return result;
    }

    @Override
    public FilmBox createImageDisplay(ViewingArea viewingArea, int slot, ImageSeries imageSeries)
    {
        FilmBox toReturn = super.createImageDisplay(viewingArea, slot, imageSeries);
        // Displays in this area never take part in view synchronisation.
        toReturn.setSyncable(false);
        return toReturn;
    }

    @Override
    public FilmBox createDefaultImageDisplay(ViewingArea viewingArea, int slot)
    {
        FilmBox toReturn = super.createDefaultImageDisplay(viewingArea, slot);
        toReturn.setSyncable(false);
        return toReturn;
    }

    @Override
    public ImageView createImageView(FilmBox viewContainer, SeriesViewDescription options, ImageViewport viewState, int viewNumber)
    {
        //  Take the screen aspect ratio and panel size of reconstructed images from the image itself.
        if (viewState.hasValidImage() && viewState.getSeriesModel().isReconstructed())
        {
            // Assumes a reconstructed series model is also a KeyImageSeries; any other
            // model would fail this cast.
            KeyImageSeries displayParameterSource = (KeyImageSeries) viewState.getSeriesModel();
            // The snapshot for the primary image supplies the aspect ratio and view size used
            // below.
            ImageSnapshot image = displayParameterSource.getImage(viewState.getPrimaryImageId());
            viewState.setScreenAspectRatio(image.getScreenAspectRatio());

            Dimension vs = image.getViewSize();
            //  Load pseudo-view size (to 1x1) in cases where ViewSize is not available.
            if (vs == null)
            {
                // A 1x1 size keeps setPanelSize from receiving null.
                vs = new Dimension(1, 1);
            }
            
            viewState.setPanelSize(vs);
        }

        ImageView imageView = super.createImageView(viewContainer, options, viewState, viewNumber);
        // The view is sized to the panel size after the superclass builds it, so a size set above
        // for reconstructed images is applied.
        imageView.setSize(viewState.getPanelSize());
        return imageView;
    }

    @Override
    public GridElementLayout getLayout()
    {
        // One row by one column, so the area shows a single display.
        return new GridElementLayout(1, 1);
    }

    @Override
    public ImageDragHandler createSorter(ViewingArea viewingArea)
    {
        // DRAG_ANYTHING lets drags start without a valid image.
        return new ImageDragHandler(viewingArea, VIEWING_AREA_NAME, DragMode.DRAG_ANYTHING);
    }

    @Override
    public ViewDropListener createFilter(ViewingArea viewingArea)
    {
        return new ImageEditorTargetListener(viewingArea);
    }

    @Override
    public boolean supportsTiling()
    {
        // The answer comes from the model's handling flag, the same flag that setSyncEnabled
        // changes.
        return context.getModel().isHandlingEnabled();
    }

    @Override
    public void setSyncEnabled(boolean syncEnabled)
    {
        // Writes the flag read by supportsTiling, so enabling sync also enables tiling.
        context.getModel().setHandlingEnabled(syncEnabled);
    }

    @Override
    public Cursor getCursor()
    {
        // Uses the default cursor of the model's current target.
        return context.getModel().getTarget().getDefaultCursor();
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }

    @Override
    public boolean isPresentationMode()
    {
        return true;
    }

    @Override
    public boolean isSingleSlot(int viewIndex)
    {
        return false;
    }

    public FilmBox createView(ViewingArea viewingArea, GridLayoutHost layoutHost)
    {
        // The display is built with this area's overlay support, tile offset and editable flag.
        return new FilmBox(layoutHost, viewingArea, this, supportsOverlay(), getTileOffset(), isEditable());
    }
}
