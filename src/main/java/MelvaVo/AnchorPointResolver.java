package MelvaVo;

import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.jai.JaiSliceToScreenConverter;

import java.awt.geom.Point2D;

/**
 * Where an image's anchor point lands on screen: the display's anchor point carried through its
 * flips and rotation, as the slice-to-screen converter places the image.
 */
public class AnchorPointResolver
{
    /**
     * Values within 1e-6 of zero count as the middle. Rounding in the rotation matrix, such as cos
     * 90° giving about 6e-17, then does not push a centred anchor to a side.
     */
    private static final double TOLERANCE = 1e-6;

    /** By row (top, middle, bottom), then by column (left, middle, right). */
    private static final AnchorPoint[][] ANCHORS = {
        { AnchorPoint.TopLeft, AnchorPoint.Top, AnchorPoint.TopRight },
        { AnchorPoint.Left, AnchorPoint.Center, AnchorPoint.Right },
        { AnchorPoint.BottomLeft, AnchorPoint.Bottom, AnchorPoint.BottomRight } };

    public static AnchorPoint resolve(DisplayParameters displayParameters)
    {
        Point2D relative = JaiSliceToScreenConverter.getAnchorPointRelative(displayParameters.getAnchorPoint());
        Point2D onScreen = JaiSliceToScreenConverter.createRotationFlipMatrix(displayParameters).transform(relative, null);
        // The row comes from y and the column from x. Each side of -1, 0 or 1 is shifted to an
        // index from 0 to 2, so (-0.5, 0.5) gives BottomLeft.
        return ANCHORS[side(onScreen.getY()) + 1][side(onScreen.getX()) + 1];
    }

    private static int side(double value)
    {
        return value < -TOLERANCE ? -1 : value > TOLERANCE ? 1 : 0;
    }
}
