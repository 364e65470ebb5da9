/*
 * Produces volume-rendered pixel data for a series image by asking the volume context's renderer
 * for a frame and copying it into a pixel buffer. Option flags are kept per image id in a map:
 * getFlags creates them on first request and clearRenderCache drops them all. runWhenAllocated
 * invalidates the current image before handing the request to the base class.
 */
package MelvaVo;

import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.jai.ImageBufferOpImage;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.volumerendering.lib.client.fovia.FoviaUtils;
import com.syrobex.volumerendering.lib.client.fovia.SyncEngineRenderer;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Map;

public class VolumeImageRenderer extends ComputedVolumeImageBuffer {
    private final Map<ImageId, OptionFlags> renderCache = Maps.newHashMap();

    public VolumeImageRenderer(VolumeRenderContext volumeContext) {
        super(volumeContext, volumeContext.getSeries().getSeriesImageId());
    }

    @Override
    public OptionFlags getFlags() {
        ImageId imageId = getImageId();
        // Creates and remembers one OptionFlags per image id. Later calls for the same id return
        // the same object until clearRenderCache runs.
        OptionFlags result = renderCache.get(imageId);
        if (result == null) {
            result = new OptionFlags();
            renderCache.put(imageId, result);
        }

        return result;
    }

    @Override
    public void runWhenAllocated(Runnable runnable, boolean existingBuffersStillValid) {
        invalidate();
        super.runWhenAllocated(runnable, existingBuffersStillValid);
    }

    @Override
    public void computeImage(ShortPixelBuffer result) {
        VolumeRenderContext volumeContext = (VolumeRenderContext) getCache();
        SyncEngineRenderer volumeRenderer = volumeContext.getRenderer();
        // With no renderer, the result buffer is left unchanged.
        if (volumeRenderer == null)
            return;

        ImageParameters imageParameters = volumeContext.getSeries().getImageParameters(getImageId());
        VolumeRenderParameters volumeRenderParameters = FoviaUtils.getVolumeRenderParameters(
                volumeContext.getDataProvider(), imageParameters, imageParameters.getImageGrid(), null, null);
        try {
            int pixelsPerValue;
            // The parallel 3D filter yields three values per pixel, which are then reordered from
            // RGB to BGR. Any other filter yields one value per pixel.
            if (volumeRenderParameters.getFilterType() == VolumeRenderParameters.FilterType.VIEW3D_PARALLEL) {
                pixelsPerValue = 3;
            } else {
                pixelsPerValue = 1;
            }
            // Sized from the result buffer. With three values per pixel, values.length / 3 pixels
            // are reordered below.
            short values[] = new short[result.size()];
            Dimension dimension = new Dimension(imageParameters.getWidth(), imageParameters.getHeight());
            FoviaUtils.copyPixelData(volumeRenderer.render(volumeRenderParameters, dimension, true, true),
                    dimension, values, pixelsPerValue);
            if (pixelsPerValue == 3) {
                ImageBufferOpImage.convertRgbToBgr(values, values.length / 3);
            }

            result.setPixelValues(values, 0, 0, values.length);
        } catch (IOException e) {
            DebugManager.getDefault().printException("Cannot compute image data.", e);
        }
    }

    public boolean usesVolumeRendering() {
        return true;
    }

    public void clearRenderCache() {
        renderCache.clear();
    }
}
