/*
 * Renders a volume asynchronously through a FoviaAsyncVolumeRenderer built from the data context,
 * with the listener given at construction attached to it. Each render call first queues a final or
 * interactive request for the current panel size. It then paints whatever result the volume
 * renderer holds and remembers that result's parameters and the panel size. isModified compares
 * those remembered values with the current ones to decide whether the painted image is out of
 * date. Renders must be started on the Swing event thread.
 */
package Viewer.View3D.Fovia.rendering;

import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.volumerendering.lib.client.ImageAsyncRenderListener;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;
import com.syrobex.volumerendering.lib.client.fovia.FoviaAsyncVolumeRenderer;
import com.syrobex.volumerendering.lib.client.fovia.FoviaRenderParams;
import com.syrobex.volumerendering.lib.client.fovia.FoviaVolumeDataContext;

import javax.swing.SwingUtilities;

public class AsyncPipelineVolumeRenderer extends PipelineVolumeRenderer
{

	private VolumeRenderParameters mLastVolumeRenderParameters;

	public AsyncPipelineVolumeRenderer(VolumeDataContext vdc, Provider provider, ImageAsyncRenderListener visitor)
	{
		// The context must be a FoviaVolumeDataContext, or the cast throws ClassCastException
		// before anything is built.
		super(new FoviaAsyncVolumeRenderer((FoviaVolumeDataContext)vdc, provider.getNormalizedPixelValueTransform()), provider);
		mVolumeRenderer.setImageRenderListener(visitor);
	}

	@Override
	public boolean isModified(VolumeDataContext vdc)
	{
		// Either nothing has been painted yet or the last paint gave no parameters, so a render is
		// always needed.
		if (mLastVolumeRenderParameters == null)
		{
			return true;
		}

		// Check render parameters.
		if (hasNewRenderParams((FoviaVolumeDataContext)vdc))
		{
			return true;
		}

		// With unchanged parameters, the superclass decides.
		return super.isModified(vdc);
	}

	@Override
	public void checkThreadContext()
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			throw new IllegalStateException("An asynchronous render should be issued from EDT!");
		}
	}

	@Override
	public ImageRenderParameters render(RenderEvent renderEvent, VolumeRenderParameters vrp) throws VolumeRenderingException
	{
		// The request is queued before painting; renderLast then paints whatever result the volume
		// renderer has at that moment.
		renderRequest(renderEvent,vrp);
		return renderLast(renderEvent,vrp);
	}

	private void renderRequest(RenderEvent renderEvent, VolumeRenderParameters vrp) throws VolumeRenderingException
	{
		if (isFinalRender())
		{
			mVolumeRenderer.renderRequestFinal(vrp, renderEvent.getPanelSize());
		}
		else
		{
			mVolumeRenderer.renderRequestInteractive(vrp, renderEvent.getPanelSize());
		}
	}

	private ImageRenderParameters renderLast(RenderEvent renderEvent,VolumeRenderParameters vrp) throws VolumeRenderingException
	{
		recordLastInterpolation();

		mLastPanelSize = renderEvent.getPanelSize();

		// The handback object must be ImageRenderParameters. Its colourmap's inversion flag is
		// passed to the paint and then set on the returned parameters as well.
		ImageRenderParameters irp=(ImageRenderParameters)vrp.getHandbackObject();
		ColourmapParameters cps=irp.getColourmapParameters();
		boolean isInverted=cps.isInverted();
		mLastVolumeRenderParameters = mVolumeRenderer.renderLast(renderEvent.getGraphics2d(), renderEvent.getPanelSize(), isInverted);
		// With no result available, null is returned and the remembered parameters become null, so
		// the next isModified reports true.
		if (mLastVolumeRenderParameters != null)
		{
			ImageRenderParameters imageRenderParameters=(ImageRenderParameters)mLastVolumeRenderParameters.getHandbackObject();
			imageRenderParameters.getColourmapParameters().setInvert(isInverted);
			return imageRenderParameters;
		}

		return null;
	}

	private boolean hasNewRenderParams(FoviaVolumeDataContext dc)
	{
		// Rebuilds the parameters of the last painted image at the panel size it was painted at.
		FoviaRenderParams lastParams = dc.getRenderParameters(mLastVolumeRenderParameters, mLastPanelSize,
				mProvider.getNormalizedPixelValueTransform());
		if (lastParams == null)
		{
			return false;
		}

		//Last render params with current size.
		VolumeRenderParameters vrpAtLastRendered = getVolumeRenderParameters();
		// Any missing piece counts as no change, leaving the decision to the superclass.
		if (vrpAtLastRendered == null)
		{
			return false;
		}

		FoviaRenderParams lastParamsAtCurrentResolution = dc.getRenderParameters(vrpAtLastRendered,
				mProvider.getImageRendererDataProvider().getPanelSize(), mProvider.getNormalizedPixelValueTransform());
		if (lastParamsAtCurrentResolution == null)
		{
			return false;
		}

		// A difference, for example after the panel is resized, means the painted image no longer
		// matches.
		if (lastParamsAtCurrentResolution.hasChanged(lastParams))
		{
			return true;
		}

		return false;
	}
}
