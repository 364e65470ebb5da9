package MelvaVo;

import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.List;

/**
 * Static helpers that build and compare PersistentImageIds, which name an image by series UID, SOP
 * instance UID and frame number. They resolve these ids against a SessionSeries to find the
 * matching ImageSeries.
 */
public class PersistentImageIds
{
	/**
	 * The persistent image id must be given (NOT_USED instead of null). Unless it is NOT_USED, it must belong to the
	 * given series and the dataset ID must be -1.
	 */
	public static void checkImageIdArguments(String seriesInstanceUid, int datasetId, PersistentImageId globalImageId)
	{
		// The null check comes first. seriesInstanceUid.equals is evaluated before the NOT_USED
		// test, so a null seriesInstanceUid throws even when the id is NOT_USED.
		Preconditions.checkNotNull(globalImageId,
				"A PersitentImageId must be specified. Use PersistentImageId.NOT_USED instead of null values");
		Preconditions.checkArgument(seriesInstanceUid.equals(globalImageId.getSeriesInstanceUid())
				|| globalImageId == PersistentImageId.NOT_USED);
		// Example: datasetId 5 with NOT_USED passes, but datasetId 5 with a real id fails; -1
		// passes with either.
		Preconditions.checkArgument(datasetId == -1 || (globalImageId == PersistentImageId.NOT_USED),
				"Only one of dataset ID or persitent image ID may be specified");
	}

	public static PersistentImageId createPersistentImageIdForView(ImageSeries imageSeries)
	{
		List imageIds = imageSeries.getImageIds();
		// An empty image list falls back to the series-level image id.
		ImageId first = imageIds.isEmpty() ? imageSeries.getSeriesImageId() : (ImageId)imageIds.get(0);
		return createPersistentImageId(imageSeries, first);
	}

	public static PersistentImageId createPersistentImageId(ImageSeries imageSeries, ImageId id)
	{
		SeriesHeader header = imageSeries.getSeriesHeader();
		if (imageSeries.isEmpty()) {
			// An empty series has no image to name, so the id carries an empty SOP UID and frame
			// 0.
			return new PersistentImageId(header.getSeriesInstanceUid(), "", 0);
		}
		return new PersistentImageId(header.getSeriesInstanceUid(), header.getImageSopInstanceUid(id), header
				.getImageFrameNumberNoThrow(id));
	}

	public static boolean isSameImage(SessionSeries series, PersistentImageId imageId1, PersistentImageId imageId2)
	{
		Preconditions.checkArgument(imageId1.getSeriesInstanceUid().equals(series.getSeriesUid()));
		Preconditions.checkArgument(imageId2.getSeriesInstanceUid().equals(series.getSeriesUid()));
		// Without loaded data, ids can only be compared by value. Once loaded, both resolve to
		// image series compared by identity, so two different frames of the same image series
		// count as the same.
		if (!series.isLoaded()) {
			return imageId1.equals(imageId2);
		}
		return findImage(series, imageId1) == findImage(series, imageId2);
	}

	public static ImageSeries findImage(SessionSeries series, PersistentImageId imageId)
	{
		Preconditions.checkArgument(series.getSeriesUid().equals(imageId.getSeriesInstanceUid()));
		if (!series.isLoaded()) {
			// Returns null both when the series is not loaded and when no image matches the SOP
			// UID and frame.
			return null;
		}
		ImageId seriesImageId = series.getSeriesHeader().findImageId(imageId.getSopInstanceUid(), imageId.getFrameNumber());
		if (seriesImageId == null) {
			return null;
		}
		return series.getImageSeries(seriesImageId);
	}

	public static boolean isSameImageReference(ImageSeries imageSeries, PersistentImageId imageId)
	{
		SessionSeries series = imageSeries.getDataset();
		// Returns false without lookup when the image series has no dataset or the dataset belongs
		// to another series.
		if (series != null && series.getSeriesUid().equals(imageId.getSeriesInstanceUid())) {
			return imageSeries == findImage(series, imageId);
		}
		return false;
	}
}
