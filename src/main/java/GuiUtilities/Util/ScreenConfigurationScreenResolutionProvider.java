/*
 * Reports the screen resolution, in dots per inch, at a given point.
 */
package GuiUtilities.Util;

import java.awt.geom.Point2D;

public interface ScreenConfigurationScreenResolutionProvider
{
    double getDPI(Point2D point);
}
