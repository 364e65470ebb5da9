/*
 * Supplies AbstractRenderer with the data a pipeline volume render needs: the constructor takes
 * the Fovia dataset, its render data provider and its pixel-to-normalized transform from the given
 * FilterKind, while the image data provider is passed in. Image quality and lossiness are read
 * from the dataset on every call, so they follow its loading state. Interpolation and the octree
 * flag are held here and change only through the setters.
 */
package Viewer.View3D.Fovia.rendering;

import MelvaVo.FoviaSourceDataset;
import MelvaVo.FilterKind;

import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.rendering.ImageRendererDataProvider;
import com.syrobex.lib.rendering.Interpolation;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeRenderDataProvider;
import com.syrobex.volumerendering.lib.client.fovia.FoviaVolumeDataContext;

public class PipelineVolumeRendererProvider implements AbstractRenderer.Provider
{
	private final FoviaSourceDataset mSourceDataset;
	private final VolumeRenderDataProvider mVolumeDataProvider;
	private final ImageRendererDataProvider mImageDataProvider;
	private final LinearTransform1D mNormalizedPixelValueTransform;
	/**
	 * Stays null until setInterpolation is called, so getInterpolation can return null before
	 * then.
	 */
	private Interpolation mInterpolation;
	/**
	 * Starts false and changes only through setHasOctree.
	 */
	private boolean mHasOctree=false;

	public PipelineVolumeRendererProvider(FilterKind volumeCoordinator,ImageRendererDataProvider irdp)
	{
		mSourceDataset=volumeCoordinator.getFoviaDataset();
		mVolumeDataProvider=volumeCoordinator.getRenderDataProvider();
		mImageDataProvider=irdp;
		mNormalizedPixelValueTransform=volumeCoordinator.getFoviaDataset().getPixelToNormalizedTransform();
	}

	@Override
	public VolumeRenderDataProvider getVolumeRenderDataProvider()
	{
		return mVolumeDataProvider;
	}

	@Override
	public ImageRendererDataProvider getImageRendererDataProvider()
	{
		return mImageDataProvider;
	}

	@Override
	public LinearTransform1D getNormalizedPixelValueTransform()
	{
		return mNormalizedPixelValueTransform;
	}

	@Override
	public boolean hasOctree()
	{
		return mHasOctree;
	}

	@Override
	public double getImageQuality()
	{
		// The dataset's loading weight serves as the quality that createRenderParameters passes
		// into the pixel source.
		return mSourceDataset.getLoadingWeight();
	}

	@Override
	public boolean isLossyImage()
	{
		// A pending reload is reported as lossy, because the shown data is not yet final.
		return mSourceDataset.isReloadPending();
	}

	@Override
	public Interpolation getInterpolation()
	{
		return mInterpolation;
	}

	/**
	 * Passing false always clears the flag; true defers to the context's own octree state, and the
	 * context must be a FoviaVolumeDataContext.
	 */
	public void setHasOctree(VolumeDataContext vdc,boolean hasOctree)
	{
		if (hasOctree==false)
		{
			mHasOctree=false;
		}
		else
		{
			FoviaVolumeDataContext fvdc=(FoviaVolumeDataContext)vdc;
			mHasOctree=fvdc.hasOctree();
		}
	}

	public void setInterpolation(Interpolation interpolation)
	{
		mInterpolation=interpolation;
	}
}
