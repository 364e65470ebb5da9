/*
 * Feeds a renderer by reading each value from one ImageViewport on demand. Pixel data is wrapped
 * through PixelSourceFactory with the image size and a lossy flag from the series header, and
 * display states are unwrapped into plain values.
 */
package MelvaVo;

import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.ImagePixelSourceResult;
import com.syrobex.lib.rendering.ImageRendererDataProvider;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapts a ImageViewport to the renderer interface. Every call reads the live state, and nothing is
 * cached.
 */
public class ViewerRendererDataProvider
        implements ImageRendererDataProvider
{
    private final ImageViewport viewState;

    public ViewerRendererDataProvider(ImageViewport viewState)
    {
        this.viewState = viewState;
    }

    @Override
    public ImageId getImageId()
    {
        // Null when the viewport has no valid image; the shutter and overlay lookups pass this id
        // on unchanged.
        return this.viewState.hasValidImage() ? this.viewState.getPrimaryImageId() : null;
    }

    @Override
    public ImagePixelSourceResult getImagePixelSource()
    {
        ImageParameters imageParams = this.viewState.getImageParameters();

        return PixelSourceFactory.createPixelSource(this.viewState.getPixelSource(),
                imageParams.getWidth(),
                imageParams.getHeight(),
                isLossyCompressed(),
                this.viewState.getPixelSourceOptions());
    }

    /**
     * Uses the source image id rather than the primary id.
     */
    private boolean isLossyCompressed()
    {
        return SeriesHeaderUtils.isLossyCompressedImage(this.viewState.getSeriesModel().getSeriesHeader(),
                this.viewState.getSourceImageId());
    }

    @Override
    public ImageParameters getImageParameters()
    {
        return this.viewState.getImageParameters();
    }

    @Override
    public DisplayParameters getDisplayParameters()
    {
        return this.viewState.getDisplayParameters();
    }

    @Override
    public Dimension getPanelSize()
    {
        return this.viewState.getPanelSize();
    }

    @Override
    public DisplayShutter getDisplayShutter()
    {
        return this.viewState.getDisplayedDataset().getImage().getSeriesHeader().getImageDisplayShutter(getImageId());
    }

    @Override
    public List getBitmapOverlayList()
    {
        return this.viewState.getImageModel().getDisplayState().getOverlays(getImageId());
    }

    @Override
    public Map getDisplayStates()
    {
        // resolveStates returns a fresh map, so the put below leaves the model's map untouched and
        // overwrites any state already under the shutter key.
        Map displayStates = resolveStates(this.viewState.getDisplayStateModel().getDisplayStates());
        displayStates.put("DisplayShutterEnabledKey", this.viewState.getDisplayStateModel().getDisplayShutterEnabled());
        return displayStates;
    }

    /**
     * Copies each key with its DisplayStateValue unwrapped through getState; a null wrapper keeps
     * its key with a null value.
     */
    private static Map resolveStates(Map displayStates)
    {
        Map resolved = new HashMap();
        for (Map.Entry displayState : (Set<Map.Entry>) displayStates.entrySet())
        {
            DisplayStateValue displayStateValue = (DisplayStateValue)displayState.getValue();
            Object derivedState = displayStateValue != null ? displayStateValue.getState() : null;
            resolved.put(displayState.getKey(), derivedState);
        }
        return resolved;
    }

    @Override
    public boolean hasValidImage()
    {
        return this.viewState.hasValidImage();
    }
}
