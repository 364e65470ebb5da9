/*
 * Visitor that collects quality stats for a series while BaseSeriesVisitor computes its ratio. It
 * keeps the view state with the smallest non-zero panX and tracks whether every visited image is
 * inverted. Optionally it also records whether any image is lossy compressed. Collection stops at
 * the first image that fails the visibility check. getAdjustedRatio writes the ratio times zoom
 * and the inverted flag into the kept state. createFor runs reset and the visit pass, then returns
 * the visitor for its getters.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;

import java.util.List;

public class SeriesQualityVisitor extends BaseSeriesVisitor
{
    private boolean filterActive;
    private ViewTransformState state;
    private boolean allMatch;
    private boolean checkCompression;
    private boolean lossy;
    
    public SeriesQualityVisitor(final ImageSeries series, final boolean checkCompression) {
        super(series);
        this.filterActive = true;
        this.state = new ViewTransformState();
        this.allMatch = true;
        this.checkCompression = true;
        this.lossy = false;
        this.checkCompression = checkCompression;
        // createFor's reset replaces this copied state with a fresh one before any image is
        // visited.
        this.state.copyFrom(this.series.getImageData(this.series.getSeriesImageId()).getViewState());
    }
    
    @Override
    public void reset(final int imageCount) {
        // Restores every collected field so the visitor can run another pass. The compression
        // setting is kept.
        super.reset(imageCount);
        this.lossy = false;
        this.filterActive = true;
        this.state = new ViewTransformState();
        this.allMatch = true;
    }
    
    @Override
    public void visit(final ImageId imageId) {
        // Runs first, so the ratio counts every image, even after stats collection has stopped.
        super.visit(imageId);
        // Once an image fails the visibility check, filterActive stays false. Every later image
        // then skips the panX, inverted and lossy checks.
        if (this.filterActive) {
            this.filterActive = ImageSeriesUtils.isImageVisible(this.series, imageId);
        }
        if (!this.filterActive) {
            return;
        }
        final CachedImage imageData = this.series.getImageData(imageId);
        final ViewTransformState viewTransform = imageData.getViewState();
        final double value = this.state.getPanX();
        // A panX of 0 counts as unset, so the first image's state is taken. After that, the state
        // with the smallest non-zero panX is kept.
        if (value == 0.0 || (viewTransform.getPanX() != 0.0 && viewTransform.getPanX() < value)) {
            this.state.copyFrom(viewTransform);
        }
        if (this.allMatch) {
            this.allMatch = viewTransform.isInverted();
        }
        // Stops querying the header after the first lossy image.
        if (!this.lossy && this.checkCompression) {
            this.lossy = SeriesHeaderUtils.isLossyCompressedImage(this.series.getSeriesHeader(), imageId);
        }
    }
    
    @Override
    public double getAdjustedRatio() {
        final double ratio = super.getAdjustedRatio();
        // Ratio times zoom, truncated to a long. Example: 0.5 with zoom 300.0 gives 150. Call this
        // after the pass; the values land in the state returned by getQualityStats.
        final long lastUpdated = (long)(ratio * this.state.getZoom());
        this.state.setLastUpdated(lastUpdated);
        this.state.setInverted(this.allMatch);
        return ratio;
    }
    
    public boolean isLossy() {
        return this.lossy;
    }
    
    public ViewTransformState getQualityStats() {
        return this.state;
    }
    
    public boolean hasLossyStats() {
        // True only when the series is enabled and no visited image failed the visibility check.
        return this.series.isEnabled() && this.filterActive;
    }
    
    public static SeriesQualityVisitor createFor(final ImageSeries series, final List imageIds, final boolean checkCompression) {
        final SeriesQualityVisitor visitor = new SeriesQualityVisitor(series, checkCompression);
        // The expected count comes from imageIds, which may be fewer than the series holds.
        visitor.reset(imageIds.size());
        ImageSeriesUtils.forEachImage(imageIds.iterator(), visitor);
        return visitor;
    }
}
