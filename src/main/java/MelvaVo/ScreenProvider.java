/*
 * Supplies the screen layout and a component's on-screen bounds to ScreenGridUtils, so the grid
 * calculations can run against any given screen setup.
 */
package MelvaVo;

import GuiUtilities.Util.ScreenConfiguration;

import java.awt.Component;
import java.awt.Rectangle;

public interface ScreenProvider {
    ScreenConfiguration getScreenConfiguration();

    Rectangle getScreenBounds(Component component);
}
