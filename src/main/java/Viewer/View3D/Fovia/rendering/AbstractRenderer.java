/*
 * Base for the volume renderers. It holds the caller's Provider and gives fixed or empty defaults
 * for modification checks, world coordinates, closing and data-context changes, so subclasses need
 * only supply render. Two static factories build the ImageRenderParameters that renderers hand
 * back. One builds them from the provider's current image data and reports asynchronous rendering
 * mode; the other builds a placeholder for when there is no valid image. The pixel source they
 * carry holds no pixels and only passes on the provider's quality and lossy flag.
 */
package Viewer.View3D.Fovia.rendering;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.DefaultImageRenderParameters;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.ImagePixelSource;
import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.lib.rendering.ImageRendererDataProvider;
import com.syrobex.lib.rendering.Interpolation;
import com.syrobex.lib.rendering.InvalidImagePixelSource;
import com.syrobex.lib.rendering.NullImageParameters;
import com.syrobex.lib.rendering.jai.JaiSliceToScreenConverter;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeRenderDataProvider;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * Common renderer definitions.
 */
public abstract class AbstractRenderer implements RenderControllerRenderer
{
	/**
	 * Can be null, since NullRenderer passes no provider.
	 */
	public final Provider mProvider;

	public AbstractRenderer(Provider provider)
	{
		mProvider=provider;
	}

	/**
	 * @return true if the renderer has changed, false otherwise
	 */
	@Override
	public boolean isModified(VolumeDataContext volumeDataContext)
	{
		// Default is always false; AsyncPipelineVolumeRenderer overrides it to compare render
		// parameters.
		return false;
	}

	/**
	 * @return the world coordinate under the mouse position
	 */
	@Override
	public Coordinate4D getWorldCoordinate(Point2D mousePoint)
	{
		// Ignores the mouse point and returns a new default coordinate on each call.
		return new Coordinate4D();
	}

	@Override
	public void close()
	{
		// do nothing by default
	}

	@Override
	public void changeVolumeDataContext(VolumeDataContext vdc)
	{
		// do nothing by default
	}

	public static ImageRenderParameters createRenderParameters(final Provider provider,final boolean isRendering)
	{
		ImageRendererDataProvider irdp=provider.getImageRendererDataProvider();
		// Validity is checked only when not rendering. During a render the parameters are built
		// even if the image is invalid.
		if (isRendering==false)
		{
			if (irdp.hasValidImage()==false)
			{
				return createInvalidRenderParameters();
			}
		}

		ImageId imageId=irdp.getImageId();
		ImageParameters imageParameters=irdp.getImageParameters();
		DisplayParameters displayParameters=new DisplayParameters(irdp.getDisplayParameters());
		JaiSliceToScreenConverter converter=new JaiSliceToScreenConverter(imageParameters,displayParameters,irdp.getPanelSize());
	    // The anonymous subclass changes only the rendering mode, forcing ASYNCHRONOUS.
	    return new DefaultImageRenderParameters(imageId,imageParameters,displayParameters,converter,createImagePixelSource(provider.getImageQuality(),provider.isLossyImage()),0,null,null,null)
		{
	    	@Override
			public RenderingMode getRenderingMode()
	    	{
	    		return RenderingMode.ASYNCHRONOUS;
	    	}
	    };
	}

	public static ImageRenderParameters createInvalidRenderParameters()
	{
		ImageParameters im=NullImageParameters.getInstance();
		DisplayParameters dp=new DisplayParameters(new ColourmapParameters(1,0.0,0.0));
	    // Every part is a fixed placeholder: no image id, null image parameters, a 1000 by 1000
	    // panel for the converter and an invalid pixel source. The last two arguments are empty
	    // immutable collections rather than nulls.
	    return new DefaultImageRenderParameters(null,im,dp,new JaiSliceToScreenConverter(im,dp,new Dimension(1000,1000)),new InvalidImagePixelSource(1,1,1),1,null,ImmutableList.of(),ImmutableMap.of());
	}

	/**
	 * ImagePixelSource implementation that does not actually implement providing pixel values.
	 * However, it does implement quality and if the dataset is lossy or not.
	 */
	private static ImagePixelSource createImagePixelSource(final double quality, final boolean lossy)
	{
		return new ImagePixelSource()
		{
			@Override
			public void getImageRowPixels(int imageX, int imageY, int width, short[] buffer)
			{
				// Reading rows always throws, so consumers must check hasValidPixelData first.
				throw new UnsupportedOperationException("Cannot get pixels from VolumeRendering pixel source.");
			}

			@Override
			public boolean hasValidPixelData()
			{
				return false;//this ImagePixelSource does not supply any bitmap data
			}

			@Override
			public void beginPixelAccess()
			{
				/*nothing*/
			}

			@Override
			public void endPixelAccess()
			{
				/*nothing*/
			}

			@Override
			public int getImageHeight()
			{
				// The size is fixed at 1 by 1 with one sample, whatever the real volume's size.
				return 1;
			}

			@Override
			public int getImageWidth()
			{
				return 1;
			}

			@Override
			public double getImageQuality()
			{
				return quality;
			}

			@Override
			public int getImageSamplesPerPixel()
			{
				return 1;
			}

			@Override
			public boolean isLossyImage()
			{
				return lossy;
			}

			@Override
			public boolean isStale()
			{
				return false;
			}
		};
	}

	/**
	 * Supplies everything the renderers read; createRenderParameters queries it afresh on each
	 * call rather than storing values.
	 */
	public interface Provider
	{
		VolumeRenderDataProvider getVolumeRenderDataProvider();
		ImageRendererDataProvider getImageRendererDataProvider();
		LinearTransform1D getNormalizedPixelValueTransform();
		double getImageQuality();
		boolean isLossyImage();
		boolean hasOctree();
		Interpolation getInterpolation();
	}
}
