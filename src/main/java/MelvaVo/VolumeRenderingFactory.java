/*
 * Renderer factory that wraps a volume rendering pipeline, built from the given FilterKind, data
 * provider and listener, in an ImageRenderer that also receives the listener; supportsRendering
 * returns false in every case.
 */
package MelvaVo;

import Viewer.View3D.Fovia.rendering.VolumeRenderingPipeline;

import com.syrobex.lib.rendering.ImageRenderListener;
import com.syrobex.lib.rendering.ImageRenderer;
import com.syrobex.lib.rendering.ImageRendererDataProvider;

public class VolumeRenderingFactory implements ImageRendererFactory
{
    private final FilterKind context;

    public VolumeRenderingFactory(FilterKind context)
    {
        super();
        this.context = context;    
    }

    @Override
    public ImageRenderer createRenderer(ImageRendererDataProvider dataProvider, ImageRenderListener listener) {
        return new ImageRenderer(VolumeRenderingPipeline.create(context, dataProvider, listener), listener);
    }

    @Override
    public boolean supportsRendering() {
        return false;
    }
}
