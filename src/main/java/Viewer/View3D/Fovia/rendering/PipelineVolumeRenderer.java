package Viewer.View3D.Fovia.rendering;

import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.lib.rendering.Interpolation;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeRenderDataProvider;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;
import com.syrobex.volumerendering.lib.client.fovia.FoviaUtils;
import com.syrobex.volumerendering.lib.client.fovia.FoviaVolumeRenderer;
import com.syrobex.volumerendering.lib.client.fovia.ViewParams;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * The stage that renders the volume through a volume renderer: it builds the volume render
 * parameters of the current image and display, and hands them to the synchronous or asynchronous
 * subclass.
 */
public abstract class PipelineVolumeRenderer extends AbstractRenderer
{
	protected final FoviaVolumeRenderer mVolumeRenderer;
	protected Dimension mLastPanelSize;
	private Interpolation mLastInterpolation;

	public PipelineVolumeRenderer(FoviaVolumeRenderer volumeRenderer, Provider provider)
	{
		super(provider);
		mVolumeRenderer = volumeRenderer;
	}

	/**
	 * Throws IllegalStateException when called from a thread this renderer may not render on.
	 */
	public abstract void checkThreadContext();

	public abstract ImageRenderParameters render(RenderEvent renderEvent, VolumeRenderParameters vrp) throws VolumeRenderingException;

	@Override
	public ImageRenderParameters render(RenderEvent renderEvent) throws VolumeRenderingException
	{
		// Runs before any parameters are built, so a call from a wrong thread does no work.
		checkThreadContext();
		VolumeRenderParameters vrp = getVolumeRenderParameters();
		// Null tells the caller that nothing volume-based was drawn.
		if (vrp == null)
		{
			return null;
		}
		return render(renderEvent, vrp);
	}

	/**
	 * Modified when the volume renderer says so, or when the interpolation or the panel size
	 * differ from the last render.
	 */
	@Override
	public boolean isModified(VolumeDataContext vdc)
	{
		if (mVolumeRenderer.isModified())
		{
			return true;
		}
		// mLastInterpolation starts null, so a non-null interpolation counts as modified until
		// recordLastInterpolation runs.
		if (mLastInterpolation != mProvider.getInterpolation())
		{
			return true;
		}
		// mLastPanelSize is null until a subclass sets it, and until then every check reports
		// modified.
		return mLastPanelSize == null || !mLastPanelSize.equals(mProvider.getImageRendererDataProvider().getPanelSize());
	}

	@Override
	public void changeVolumeDataContext(VolumeDataContext vdc)
	{
		mVolumeRenderer.changeVolumeDataContext(vdc);
	}

	@Override
	public Coordinate4D getWorldCoordinate(Point2D mousePoint)
	{
		return mVolumeRenderer.getWorldCoordinate(mousePoint);
	}

	@Override
	public void close()
	{
		try
		{
			mVolumeRenderer.close();
		}
		catch (IOException e)
		{
			// A failing close is logged, not thrown, so close always returns.
			DebugManager.getDefault().printException("Problem closing the volume renderer.", e);
		}
	}

	/**
	 * A render is final unless a faster interpolation is asked for (while the user interacts).
	 */
	protected boolean isFinalRender()
	{
		Interpolation interpolation = mProvider.getInterpolation();
		// Null counts as final, the same as NORMAL.
		return interpolation == null || interpolation == Interpolation.NORMAL;
	}

	protected void recordLastInterpolation()
	{
		mLastInterpolation = mProvider.getInterpolation();
	}

	/**
	 * The volume render parameters of the current image and display, with the image render
	 * parameters as handback object; null when there is no image plane to render.
	 */
	protected VolumeRenderParameters getVolumeRenderParameters()
	{
		ImageRenderParameters irp = createRenderParameters(mProvider, true);
		ImageParameters imageParameters = irp.getImageParameters();
		if (imageParameters == null || imageParameters.getImageGrid() == null)
		{
			return null;
		}
		VolumeRenderDataProvider sender = mProvider.getVolumeRenderDataProvider();
		return FoviaUtils.getVolumeRenderParameters(sender, imageParameters, imageParameters.getImageGrid(),
				createViewParams(irp, imageParameters), irp);
	}

	/**
	 * The zoom is in screen pixels per millimetre: the slice-to-screen scale over the pixel width.
	 * Pan is in image pixels, as the display parameters keep it.
	 */
	private static ViewParams createViewParams(ImageRenderParameters irp, ImageParameters imageParameters)
	{
		final DisplayParameters dp = irp.getDisplayParameters();
		AffineTransform sliceToScreen = irp.getSliceToScreenConverter().getSliceToScreenTransform();
		// abs drops the sign a flip gives, and rotation leaves the determinant unchanged. For
		// example, a scale of 2 on both axes gives determinant 4, root 2, and with 0.5 mm pixels a
		// zoom of 4.
		final double zoom = Math.sqrt(Math.abs(sliceToScreen.getDeterminant())) / imageParameters.getPixelWidth();
		// Zoom and inversion are fixed now; the other values are read from the display parameters
		// at each call.
		final boolean inverted = irp.getColourmapParameters().isInverted();
		return new ViewParams()
		{
			public double getZoomFactor()
			{
				return zoom;
			}

			public double getRotationAngle()
			{
				return dp.getRotationAngle();
			}

			public double getPanX()
			{
				return dp.getPanX();
			}

			public double getPanY()
			{
				return dp.getPanY();
			}

			public WindowLevel getWindowLevel()
			{
				return dp.getWindowLevel();
			}

			public boolean getInverted()
			{
				return inverted;
			}

			public boolean getFlipX()
			{
				return dp.getFlipX();
			}

			public boolean getFlipY()
			{
				return dp.getFlipY();
			}
		};
	}
}
