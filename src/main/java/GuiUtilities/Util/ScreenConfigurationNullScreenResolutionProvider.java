/*
 * A single-instance resolution provider that reports ScreenConfiguration.DEFAULT_DPI for every
 * point.
 */
package GuiUtilities.Util;

import java.awt.geom.Point2D;

public enum ScreenConfigurationNullScreenResolutionProvider implements ScreenConfigurationScreenResolutionProvider
{
    INSTANCE;

    public double getDPI(final Point2D point)
    {
        return ScreenConfiguration.DEFAULT_DPI;
    }
}
