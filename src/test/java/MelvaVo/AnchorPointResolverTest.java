/*
 * Checks that AnchorPointResolver turns an anchor into its place on screen after horizontal and
 * vertical flips and a rotation. A flip mirrors the anchor across its axis, a quarter turn moves
 * an edge round by one side, and the centre stays fixed.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.DisplayParameters;

import org.junit.jupiter.api.Test;

class AnchorPointResolverTest {

    /**
     * Display parameters with no colour map; only the anchor, the flips and the rotation are set.
     */
    private static DisplayParameters display(AnchorPoint anchor, boolean flipX, boolean flipY, double rotation) {
        DisplayParameters parameters = new DisplayParameters((ColourmapParameters) null);
        parameters.setAnchorPoint(anchor);
        parameters.setFlipX(flipX);
        parameters.setFlipY(flipY);
        parameters.setRotationAngle(rotation);
        return parameters;
    }

    @Test
    void anchorFollowsFlipsAndRotationOnScreen() {
        assertEquals(AnchorPoint.Left, AnchorPointResolver.resolve(display(AnchorPoint.Left, false, false, 0)));
        // A horizontal flip mirrors left to right.
        assertEquals(AnchorPoint.Right, AnchorPointResolver.resolve(display(AnchorPoint.Left, true, false, 0)));
        // A vertical flip mirrors top to bottom, and the left side stays.
        assertEquals(AnchorPoint.BottomLeft, AnchorPointResolver.resolve(display(AnchorPoint.TopLeft, false, true, 0)));
        // A quarter turn carries the top edge to the right, whatever rounding the rotation leaves.
        assertEquals(AnchorPoint.Right, AnchorPointResolver.resolve(display(AnchorPoint.Top, false, false, Math.PI / 2)));
        // The centre maps to itself under both flips and a rotation.
        assertEquals(AnchorPoint.Center, AnchorPointResolver.resolve(display(AnchorPoint.Center, true, true, Math.PI / 2)));
    }
}
