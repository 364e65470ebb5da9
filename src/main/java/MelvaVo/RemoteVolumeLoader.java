/*
 * Loads a series volume on a remote rendering server when the series descriptor names a host. That
 * host is fixed in the constructor and gates both canBeLoaded and getVolumeLoadingParameters. A
 * quality value is computed lazily and cached, and needsVolumeReload compares it with the quality
 * of the source's current loading strategy. createVolume builds a ByteBudget from the cached
 * quality. On the first build, it marks a reload as pending when the series image is lossy
 * compressed.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.volumerendering.lib.client.ConnectionParameters;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

public class RemoteVolumeLoader extends VolumeLoadingStrategyBase {
	private final String remoteId;
	private final SessionSeries seriesContext;
	/**
	 * Stays true until the first createVolume call that finds a volume data context.
	 */
	private boolean firstLoad;
	/**
	 * A computed quality of exactly 0.0 is computed again on the next call.
	 */
	private double quality;
	private ByteBudget volume;

	public RemoteVolumeLoader(String vrsHostname, ConnectionParameters clientParameters, FoviaSourceDataset parent) {
		super(vrsHostname, clientParameters, parent);

		this.firstLoad = true;
		this.quality = 0.0d;
		this.seriesContext = sourceInstance.getSourceSeries().getSeriesContext();
		SeriesInfo dc = seriesContext.getSeriesInfo();
		if (dc instanceof SeriesDescriptor) {
			remoteId = ((SeriesDescriptor) dc).getHost();
		} else {
			// With no host, canBeLoaded is false and getVolumeLoadingParameters throws.
			remoteId = null;
		}
	}

	@Override
	public ByteBudget createVolume() {
		// With no volume data context, this returns the volume built earlier, or null if none was
		// built.
		if (sourceInstance.getVolumeDataContext() != null) {
			volume = buildVolume();
			notifyLossy();
		}
		return volume;
	}

	@Override
	public VolumeLoadingParameters getVolumeLoadingParameters() {
		String seriesId = seriesContext.getSeriesUid();

		if (!canBeLoaded()) {
			// Callers should check canBeLoaded before asking for parameters.
			throw new IllegalStateException("This series " + seriesId + " cannot be loaded on a remote VRS.");
		} else {
			return buildLoadingParameters(remoteId, seriesId, computeQuality());
		}
	}

	@Override
	public boolean needsVolumeReload() {
		// Computes and caches the quality on first use, so calling this can set the quality field.
		return computeQuality() != sourceInstance.getLoadingStrategy().getQuality();
	}

	private double computeQuality() {
		// Computed once; 0.0 means not yet determined
		if (quality == 0.0d) {
			ImageSeries series = sourceInstance.getSourceSeries();
			ImageId id = series.getSeriesImageId();
			quality = sourceInstance.getQualitySettings().getDefaultQuality();

			// For a visible image, the image's own compression quality replaces the default.
			// Otherwise the larger of the default and the strategy quality wins; for example,
			// default 0.5 and strategy 0.8 give 0.8.
			if (SeriesLutUtil.isImageVisible(series, id)) {
				quality = sourceInstance.getSourceSeries().getImageData(id).getCompressionInfo().getQuality();
			} else {
				ByteBudget budget = sourceInstance.getLoadingStrategy();
				if (budget != null) {
					if (budget.getQuality() > quality) {
						quality = budget.getQuality();
					}
				}
			}
		}
		return quality;
	}

	private void notifyLossy() {
		if (firstLoad) {
			firstLoad = false;
			ImageSeries series = sourceInstance.getSourceSeries();
			ImageId id = series.getSeriesImageId();
			boolean lossyCompressedImage = SeriesHeaderUtils.isLossyCompressedImage(series.getSeriesHeader(), id);
			// Runs only once per loader, so later builds never change the pending flag.
			sourceInstance.setReloadPending(lossyCompressedImage);
		}
	}

	private ByteBudget buildVolume() {
		ByteBudget budget = new ByteBudget();

		// Reads the quality field directly, so it is still 0.0 unless computeQuality ran earlier.
		// A quality of 1.0 or more gives factor 1.0; for example, 0.9 gives 0.7.
		double qualityF = quality >= 1.0d ? 1.0d : 0.7d;
		budget.setPan(qualityF, quality);
		budget.setZoom(100.0d);
		budget.setLastUpdated(100L);
		budget.setInverted(true);

		return budget;
	}

	@Override
	public boolean canBeLoaded() {
		return remoteId != null;
	}
}
