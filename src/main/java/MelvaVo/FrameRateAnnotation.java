/*
 * Overlay text that reports the measured frame rate stored in an image's attributes under a shared
 * key, or an empty string when no rate is recorded.
 */
package MelvaVo;

import StringUtilities.PrintfFormat;

import com.syrobex.lib.imaging.ImageId;

public class FrameRateAnnotation extends ViewerTextOverlay
{

    /**
     * A plain Object, matched by identity, that serves as the key for the actual frame rate
     * snapshot.
     */
    public static final Object ACTUAL_FRAME_RATE_KEY = new Object();

    private static final PrintfFormat FRAME_RATE_FORMAT = new PrintfFormat("%.1f");

    public FrameRateAnnotation(String stub)
    {
        super(stub);
    }

    @Override
    @SuppressWarnings("unchecked")
    public String formatValue(Attributes attrs, ImageSeries imageContext, ImageId imageId, ImageSeries otherImageContext, ImageId otherImageId)
    {
        ValueSnapshot vs = attrs.getContext(ACTUAL_FRAME_RATE_KEY);

        // A missing snapshot, an empty snapshot or a null value each give an empty string.
        if ((vs == null) || !vs.hasValue()) {
            return "";
        }

        Double frameRate = (Double) vs.snapshot();

        if (frameRate == null) {
            return "";
        }

        // Formats to one decimal place, e.g. 12.34 gives "Actual Frame Rate: 12.3 fps".
        return "Actual Frame Rate: " + FRAME_RATE_FORMAT.sprintf(frameRate.doubleValue()) + " fps";

    }

}
