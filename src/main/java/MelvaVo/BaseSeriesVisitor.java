package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Visits the images of one series and tells the share of them that are complete.
 */
public abstract class BaseSeriesVisitor implements ImageVisitor
{
    protected final ImageSeries series;
    private int expectedCount;
    private int completeCount = 0;

    public BaseSeriesVisitor(final ImageSeries series)
    {
        this.series = series;
        // Taken once here. reset replaces it and also zeroes the completed count.
        this.expectedCount = series.getImageCount();
    }

    public void reset(final int expectedCount)
    {
        this.expectedCount = expectedCount;
        this.completeCount = 0;
    }

    @Override
    public void visit(final ImageId imageId)
    {
        if (series.isImageComplete(imageId))
        {
            ++completeCount;
        }
    }

    //: complete images over the expected count, 0 when none is expected
    public double getAdjustedRatio()
    {
        // Capped at 1: an image visited twice counts twice, so 12 complete of 10 expected gives
        // 1.0.
        return (expectedCount <= 0) ? 0.0 : Math.min(1.0, (double) completeCount / expectedCount);
    }
}
