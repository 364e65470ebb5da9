/*
 * Renders the volume synchronously into the current paint's graphics through a
 * FoviaSyncVolumeRenderer built from the data context and the provider's normalized pixel value
 * transform. checkThreadContext rejects any call made on the Swing event dispatch thread. Each
 * render picks the final or interactive mode, then records the interpolation and panel size used
 * and returns the handback object from the render parameters.
 */
package Viewer.View3D.Fovia.rendering;

import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;
import com.syrobex.volumerendering.lib.client.fovia.FoviaSyncVolumeRenderer;
import com.syrobex.volumerendering.lib.client.fovia.FoviaVolumeDataContext;

import javax.swing.SwingUtilities;

public class SyncPipelineVolumeRenderer extends PipelineVolumeRenderer
{
    public SyncPipelineVolumeRenderer(VolumeDataContext dataContext, AbstractRenderer.Provider provider)
    {
        // The cast requires a FoviaVolumeDataContext; any other context type throws
        // ClassCastException here.
        super(new FoviaSyncVolumeRenderer((FoviaVolumeDataContext)dataContext, provider.getNormalizedPixelValueTransform()), provider);
    }

    @Override
    public void checkThreadContext()
    {
        if (SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("A synchronous render should not be issued from EDT!");
        }
    }

    @Override
    public ImageRenderParameters render(RenderEvent event, VolumeRenderParameters volumeRenderParameters)
            throws VolumeRenderingException
    {
        // isFinalRender comes from the base class and decides between the full-quality and the
        // interactive pass for this paint.
        if (isFinalRender()) {
            this.mVolumeRenderer.renderNowFinal(event.getGraphics2d(), volumeRenderParameters, event.getPanelSize());
        } else {
            this.mVolumeRenderer.renderNowInteractive(event.getGraphics2d(), volumeRenderParameters, event.getPanelSize());
        }
        // The interpolation and panel size are stored only after the render call returns, so a
        // render that throws leaves the previous values in place.
        recordLastInterpolation();
        this.mLastPanelSize = event.getPanelSize();
        // The handback must be an ImageRenderParameters or null; a null handback returns null.
        return (ImageRenderParameters)volumeRenderParameters.getHandbackObject();
    }
}
