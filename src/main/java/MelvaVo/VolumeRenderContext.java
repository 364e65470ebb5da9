/*
 * Holds what a VolumeImageRenderer needs to render one volume view from a FilterKind source. On
 * construction it captures the source's data provider, a copy of its transfer function, the image
 * width, height and component count, and the filter type. matchesSource compares those captured
 * values with the source's current settings, so callers can tell whether this context still fits.
 * getRenderer opens a SyncEngineRenderer lazily once the dataset has a volume context with an
 * offset, reuses it afterwards, and closes it when that context goes missing or on dispose.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.volumerendering.lib.client.View3DTransferFunction;
import com.syrobex.volumerendering.lib.client.VolumeRenderDataProvider;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters.FilterType;
import com.syrobex.volumerendering.lib.client.fovia.FoviaVolumeDataContext;
import com.syrobex.volumerendering.lib.client.fovia.SyncEngineRenderer;

import java.io.IOException;

/**
 * @see VolumeImageRenderer
 */
public class VolumeRenderContext
        extends PixelSourceFactory {
    private final VolumeRenderDataProvider dataProvider;
    private final View3DTransferFunction transferFunction;
    private final FilterType filterType;
    private final int width;
    private final int height;
    private final int components;
    private SyncEngineRenderer renderer;

    /**
     * Creates a new volume render context.
     *
     * @param source The source series.
     */
    public VolumeRenderContext(FilterKind source) {
        super(source);
        this.dataProvider = source.getRenderDataProvider();
        View3DTransferFunction function = this.dataProvider.getTransferFunction();
        if (function != null) {
            // Keeps copy() of the function as the snapshot that matchesSource compares against;
            // with no function there is no snapshot, and that check is skipped.
            this.transferFunction = function.copy();
        } else {
            this.transferFunction = null;
        }

        // Size and component count come from the parameters of the source's series image.
        ImageParameters p = (ImageParameters) this.dataProvider.getImageParameters(source.getSeriesImageId());
        this.width = p.getWidth();
        this.height = p.getHeight();
        this.components = p.getNumberOfComponents();
        this.filterType = this.dataProvider.getFilterType();
    }

    @Override
    public CachedImage createImage() {
        return new VolumeImageRenderer(this);
    }

    @Override
    public void reset() {
    }

    private FilterKind getFilterKind() {
        return (FilterKind) this.getSource();
    }

    @Override
    public void setSeries(ImageSeries series) {
    }

    /**
     * createImage produces VolumeImageRenderer instances, and this cast expects the inherited
     * imageRenderer to be one.
     */
    public void clearRenderCache() {
        ((VolumeImageRenderer) this.imageRenderer).clearRenderCache();
    }

    @Override
    public void dispose() {
        // The parent is disposed first, then any open renderer is closed.
        super.dispose();
        this.closeRenderer();
    }

    public VolumeRenderDataProvider getDataProvider() {
        return this.dataProvider;
    }

    public SyncEngineRenderer getRenderer() {
        FoviaSourceDataset dataset = this.getFilterKind().getFoviaDataset();
        FoviaVolumeDataContext context = dataset.getFoviaVolumeDataContext();
        // Returns null while the context is missing and closes any open renderer, so a later call
        // builds a new one from the next context.
        if (context == null) {
            DebugManager.getDefault().printWarning("VolumeSourceDataset does not have a context yet! This can happen if the volume is still loading or the connection" + "to the rendering service has been lost. ");
            this.closeRenderer();
            return null;
        } else if (context.getVolumeOffset() == null) {
            DebugManager.getDefault().printWarning("FoviaSourceDataset does not have a volume offset! This can happen if the the connection to the rendering service has been lost. ");
            this.closeRenderer();
            return null;
        } else {
            // Created and opened once, then returned as-is on later calls until it is closed.
            if (this.renderer == null) {
                this.renderer = new SyncEngineRenderer(context, dataset.getPixelToNormalizedTransform());
                this.renderer.open();
            }

            return this.renderer;
        }
    }

    private void closeRenderer() {
        if (this.renderer != null) {
            try {
                // The field is cleared only after close returns normally; if close throws
                // IOException, the exception is dropped and the field keeps its value.
                this.renderer.close();
                this.renderer = null;
                return;
            } catch (IOException e) {
                return;
            }
        }
    }

    public boolean matchesSource() {
        FilterKind filterKind = this.getFilterKind();
        int[] dimensions = filterKind.getResliceSettings().getDimensions();
        // Example: a context captured at 512 by 512 with 1 component stops matching once the
        // reslice dimensions become 256 by 512.
        if (this.width == dimensions[0] && this.height == dimensions[1] && this.components == filterKind.getComponentCount()) {
            if (this.filterType != this.dataProvider.getFilterType()) {
                return false;
            } else if (this.transferFunction != null && !this.transferFunction.isSame(this.dataProvider.getTransferFunction())) {
                return false;
            } else if (this.renderer == null) {
                return true;
            } else {
                FoviaSourceDataset dataset = filterKind.getFoviaDataset();
                // Otherwise the open renderer must still be bound to the dataset's current volume
                // context.
                return this.renderer.hasSameContext(dataset.getFoviaVolumeDataContext());
            }
        } else {
            return false;
        }
    }
}
