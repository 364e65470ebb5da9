/*
 * Static helpers that read an ImageSeries and keep no state between calls. computeRatio walks
 * every image id with an anonymous visitor. The visitor sums each image's progress, capped at the
 * image's fraction, and divides by the summed fractions, scaled up when fewer images than expected
 * had a fraction. Other helpers resolve modality, following a PR series to its source. Others test
 * visibility against the source filter, sum cached image sizes, and build slice comparators and
 * DICOM value accessors from the series header.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.DatasetSlicePositionComparator;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ImageSeriesUtils
{
    /**
     * Drives any visitor over an iterator. Each element is cast to ImageId, so a foreign element
     * raises ClassCastException.
     */
    public static void forEachImage(final Iterator iterator, final ImageVisitor visitor) {
        while (iterator.hasNext()) {
            visitor.visit((ImageId)iterator.next());
        }
    }
    
    public static double computeRatio(final ImageSeries startSeries) {
        // Result is at most 1.0. Example: expectedCount 4, two images with fraction 0.5 each and
        // progress 0.5 and 0.25 give total 0.75 and reference 1.0. Scaling by 4/2 makes the
        // reference 2.0, so the ratio is 0.375.
        final BaseSeriesVisitor visitor = new BaseSeriesVisitor(startSeries) {
            private double total = 0.0;
            private double reference = 0.0;
            private boolean allViewed = true;
            private int expectedCount;
            private int count = 0;
            private static final double LIMIT = 0.99;
            
            {
                // Starts from the series' image count; reset replaces it with the count the caller
                // passes.
                this.expectedCount = series.getImageCount();
            }
            
            @Override
            public void reset(final int expectedCount) {
                this.total = 0.0;
                this.reference = 0.0;
                this.allViewed = true;
                this.count = 0;
                this.expectedCount = expectedCount;
            }
            
            @Override
            public void visit(final ImageId imageId) {
                double progress = series.getImageProgress(imageId);
                double ref = series.getImageFraction(imageId);
                // Images with a fraction of zero or less add nothing and are not counted, but they
                // still take part in the viewed check below.
                if (ref > 0.0) {
                    ++this.count;
                    // A complete image counts at its full fraction, and progress is capped at the
                    // fraction, so total never exceeds reference.
                    if (series.isImageComplete(imageId)) {
                        progress = ref;
                    }
                    if (progress > ref) {
                        progress = ref;
                    }
                    this.total += progress;
                    this.reference += ref;
                }
                if (!series.isImageViewed(imageId)) {
                    this.allViewed = false;
                }
            }
            
            @Override
            public double getAdjustedRatio() {
                // Extrapolates the reference to the expected image count when only some images had
                // a fraction. This rescales the field in place, so call it once per pass.
                if (this.count < this.expectedCount && this.count > 0) {
                    this.reference *= (double) this.expectedCount / this.count;
                }
                // Avoids dividing by zero when no image had a positive fraction. Total is then 0.0
                // as well, so the ratio is 0.0.
                if (this.reference <= 0.0) {
                    this.reference = 1.0;
                }
                double ratio = this.total / this.reference;
                // Ratios above 0.99 become 1.0 only when every visited image was viewed and are
                // held at 0.99 otherwise. So 1.0 is returned only when all were viewed.
                if (ratio > LIMIT) {
                    ratio = (this.allViewed ? 1.0 : LIMIT);
                }
                if (ratio > 1.0) {
                    ratio = 1.0;
                }
                return ratio;
            }
        };
        final List imageIds = startSeries.getImageIds();
        forEachImage(imageIds.iterator(), visitor);
        return visitor.getAdjustedRatio();
    }
    
    /**
     * True as soon as one image, resolved to its source image and series, has a dataset and more
     * than one component. An empty series gives false.
     */
    public static boolean hasMultiplePositions(final ImageSeries series) {
        for (final ImageId imageId : (List<ImageId>) series.getImageIds()) {
            final ImageId referenceImage = series.resolveImageId(imageId);
            final ImageSeries source = series.resolveSeries(imageId);
            if (source.getDataset() != null && DicomPixelUtils.getComponentCount(source.getSeriesHeader(), referenceImage) > 1) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean hasModality(final ImageSeries series, final Modality modality) {
        // Uses the unresolved modality, so a PR series matches only Modality.PR.
        return getModality(series, false).equals(modality);
    }
    
    /**
     * With no filter on the source every image is visible. passesFilter still runs first either
     * way.
     */
    public static boolean isImageVisible(final ImageSeries series, final ImageId imageId) {
        final boolean filtered = series.getImageSource().isFiltered();
        boolean visible = passesFilter(series, imageId);
        visible = (!filtered || visible);
        return visible;
    }
    
    /**
     * Complete images pass. Otherwise the view state must be inverted and its panY at least the
     * source's filter threshold. Example: with threshold 10, an inverted state with panY 12
     * passes, while panY 8 or a non-inverted state fails.
     */
    private static boolean passesFilter(final ImageSeries series, final ImageId imageId) {
        final CachedImage imageData = series.getImageData(imageId);
        if (series.isImageComplete(imageId)) {
            return true;
        }
        final ViewTransformState transform = imageData.getViewState();
        if (!transform.isInverted()) {
            return false;
        }
        final double value = transform.getPanY();
        return value >= series.getImageSource().getFilterThreshold();
    }
    
    /**
     * With resolve set, a PR series reports the modality of the series that its series image id
     * resolves to. Every other case returns the series' own modality.
     */
    public static Modality getModality(final ImageSeries series, final boolean resolve) {
        Modality modality = series.getModality();
        if (resolve) {
            if (modality == Modality.PR) {
                modality = series.resolveSeries(series.getSeriesImageId()).getModality();
            }
        }
        return modality;
    }
    
    public static Modality getSetModality(final ImageSeries series) {
        Modality modality = null;
        final SessionSeries set = series.getDataset();
        if (set != null) {
            // Maps the dataset's own modality through ModalityRegistry to a set of related
            // modalities.
            final Set modalities = ModalityRegistry.forModality(set.getModality()).getModalities();
            if (!modalities.isEmpty()) {
                // Whichever modality the set's iterator yields first. Null when there is no
                // dataset or no modalities.
                modality = (Modality) Lists.newArrayList(modalities).get(0);
            }
        }
        return modality;
    }
    
    public static DatasetSlicePositionComparator createSlicePositionComparator(final ImageSeries series) {
        // Takes the image ids at call time. World origins are read lazily through the provider
        // whenever the comparator asks for one.
        return new DatasetSlicePositionComparator(series.getSeriesHeader(), series.getImageIds(), createImageOriginProvider(series));
    }
    
    private static DatasetSlicePositionComparator.ImageOriginProvider createImageOriginProvider(final ImageSeries series) {
        return new DatasetSlicePositionComparator.ImageOriginProvider() {
            @Override
            public Coordinate4D getImageOriginWorld(final ImageId id) {
                return series.getImageParameters(id).getImageOriginWorld();
            }
        };
    }
    
    /**
     * An empty series is never multi-frame. Otherwise a frame count above one, read from the
     * header for the series image, gives true.
     */
    public static boolean isMultiFrame(final ImageSeries series) {
        if (series.isEmpty()) {
            return false;
        }
        final boolean multiFrame = SeriesHeaderUtils.getNumberOfFrames(series.getSeriesHeader(), series.getSeriesImageId()) > 1;
        return multiFrame;
    }
    
    public static long getTotalSize(final ImageSeries startSeries) {
        // Accumulates each image's cached data size in a long, across every image id of the
        // series.
        long size = 0L;
        for (final ImageId imageId : (List<ImageId>) startSeries.getImageIds()) {
            final CachedImage imageData = startSeries.getImageData(imageId);
            size += imageData.getSize();
        }
        return size;
    }
    
    public static ImmutableList getDicomValueAccessors(final ImageSeries series) {
        // Copies the accessors into an ImmutableList, so callers cannot change the returned list.
        return ImmutableList.copyOf(SeriesHeaderUtils.createDicomValueAccessors(series.getSeriesHeader(), series.getImageIds()));
    }
}
