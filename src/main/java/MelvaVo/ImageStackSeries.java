/*
 * Presents a chosen list of images from another series as a series of its own, pairing its image
 * ids with source ids through an ImageIdMapping. Image parameters and pixel data are fetched from
 * the source series after mapping each id, and view events from the source are forwarded as image
 * notifications for ids the mapping holds. The constructor adds a reference to the source dataset
 * and listens to the source series; load, while not yet loaded, removes that listener and releases
 * the reference before delegating to the superclass. create builds the header with a random UID
 * and obtains the series through SingleSeriesReader.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import StringUtilities.StringPad;

import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.tools.lib.math.DoubleRange;

import org.apache.commons.lang.math.IntRange;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class ImageStackSeries extends ImageSeries {
	private final ImageSeries sourceSeries;
	private final ImageIdMapping imageMapping;
	private final ImageEventDispatcherListener imageListener;
	private volatile boolean disposed = false;

	public ImageStackSeries(TransferQueue imageQueue, ImageSeries sourceSeries, ImageIdMapping imageMapping) {
		super(0, imageQueue, new CalibrationFactorStore());

		// The dataset reference taken here is released in load.
		sourceSeries.getDataset().addReference();
		this.sourceSeries = sourceSeries;
		this.imageMapping = imageMapping;
		imageListener = createImageListener();
		getSourceSeries().getChangeNotifier().addListener(imageListener);
	}

	public ImageEventDispatcherListener createImageListener() {
		return new ImageEventDispatcherListener() {
			@Override
			public void isImageComplete(ImageId t1) {}
			@Override
			public void areAllImagesViewed() {}
			@Override
			public void isViewed() {}

			@Override
			public void onViewEvent(ImageEvent e) {
				ImageId imageId = e.getImageId();
				// A null id is passed on as a null notification so that listeners of this series
				// also see the cleared image.
				if (imageId == null) {
					showImage(null);
					return;
				}
				// Only ids the mapping knows are forwarded, translated with mapTargetToSource;
				// events for other source images are dropped.
				if (getImageMapping().hasTarget(imageId)) {
					showImage(getImageMapping().mapTargetToSource(imageId));
				}
			}

			@Override
			public void onError(Throwable exception) {
				getChangeNotifier().notifyError(exception);
			}
		};
	}

	public void showImage(ImageId imageId) {
		getChangeNotifier().notifyImage(imageId);
	}

	public ImageSeries getSourceSeries() {
		return sourceSeries;
	}

	public ImageIdMapping getImageMapping() {
		return imageMapping;
	}

	/** The source series' ids of this series' images, in this series' order. */
	public List getSourceImageIds() {
		List sourceIds = new ArrayList();
		for (ImageId id : (List<ImageId>) getImageIds()) {
			sourceIds.add(imageMapping.mapSourceToTarget(id));
		}
		return sourceIds;
	}

	/** This series' images in stack order. */
	public List getOrderedImageIds() {
		return getSeriesInfo().getImages();
	}

	/** The stored pixel values that this series' images span. */
	public DoubleRange getPixelValueRange() {
		DoubleRange range = new DoubleRange();
		for (ImageId id : (List<ImageId>) getImageIds()) {
			IntRange values = DicomPixelUtils.getPixelValueRange(getSeriesHeader(), id).toPixelRange();
			range.updateRange(values.getMinimumInteger());
			range.updateRange(values.getMaximumInteger());
		}
		return range;
	}

	/** Maps the stored pixel values of getPixelValueRange onto 0..1. */
	public LinearTransform1D getSourcePixelToNormalizedTransform() {
		DoubleRange range = getPixelValueRange();
		// For stored values -1024..3071 the width is 4095, so scale is 1/4095 and the offset is
		// 1024/4095, mapping -1024 to 0 and 3071 to 1. A zero width, such as when every image has
		// one value, uses scale 1 so nothing is divided by zero.
		double scale = range.getWidth() > 0 ? 1.0 / range.getWidth() : 1.0;
		try {
			return new LinearTransform1D(scale, -range.getMinimum() * scale);
		} catch (TransformException e) {
			// If the transform cannot be built, the identity is returned in place of an exception.
			return LinearTransform1D.createIdentityTransform();
		}
	}

	public void dispose() {
		// The flag is volatile so that isDisposed called on another thread sees the update.
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}

	@Override public void load() {
		if (isLoaded()) {
			return;
		}

		// Runs only while not loaded, because loaded calls return early above; a second load
		// therefore neither removes the listener nor releases the dataset again.
		getSourceSeries().getChangeNotifier().removeListener(imageListener);

		sourceSeries.getDataset().release();

		super.load();
	}

	@Override public int getImageCount() {
		// The count comes from the mapping, one entry per chosen image.
		return imageMapping.size();
	}

	@Override
	public ImageParameters getImageParameters(final ImageId id) {
		// The source's parameters are wrapped so that they carry this series' id and not the
		// source id.
		return new ReplacedImageParameters(id, sourceSeries.getImageParameters(imageMapping.mapSourceToTarget(id)));
	}

	@Override
	public CachedImage getImageData(final ImageId id) {
		return sourceSeries.getImageData(imageMapping.mapSourceToTarget(id));
	}

	@Override
	public void dump(PrintStream stream, int indent) {
		final String indentSpaces = StringPad.getIndentSpaces(indent);
		stream.println(indentSpaces + this);
		sourceSeries.dump(stream, indent + 1);
	}

	public static ImageStackSeries create(SeriesSet contextProvider, final ImageSeries sourceSeries, List<ImageId> imageIdList) {
		final ImageListSeriesHeader seriesHeader = new ImageListSeriesHeader(
				sourceSeries.getSeriesHeader(), Uid.getRandomUid(),
				sourceSeries.getSeriesHeader().getSeriesDescription(), imageIdList);
		final ImageIdMapping imageMapping = buildMapping(seriesHeader);
		// Each series opened by this loader shares the same source series and mapping; the cast
		// below assumes the reader returns a series made here.
		DirectoryLockLoader factory = new DirectoryLockLoader() {
			@Override
			public ImageSeries open(DirectoryLock lock, TransferQueue tq) {
				return new ImageStackSeries(tq, sourceSeries, imageMapping);
			}
		};

		final SeriesRequest request = new SeriesRequest(seriesHeader, sourceSeries.getImageSource(), factory);

		return (ImageStackSeries) SingleSeriesReader.acquireReader(contextProvider, request, SeriesCategory.internal);
	}

	/**
	 * Pairs this series' ids with the source ids by position, so index i in the first list maps to
	 * index i in the second.
	 */
	public static ImageIdMapping buildMapping(ImageListSeriesHeader seriesHeader) {
		List<ImageId> replacedImageIds = new ArrayList<ImageId>(seriesHeader.getImageIds());
		List<ImageId> sourceIds = new ArrayList<ImageId>(replacedImageIds.size());
		for (ImageId replacedImageId : replacedImageIds) {
			sourceIds.add(seriesHeader.mapToSourceImageId(replacedImageId));
		}
		return new ImageIdMapping(replacedImageIds, sourceIds);
	}
}
