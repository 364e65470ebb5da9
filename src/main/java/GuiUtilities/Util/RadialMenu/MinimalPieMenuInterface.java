/*
 * Minimal contract for a menu that accepts elements, at a position or appended, and reports its
 * scale factor.
 */
package GuiUtilities.Util.RadialMenu;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

public interface MinimalPieMenuInterface {

    void add(PieMenuElement menuItem, int index);

    void add(PieMenuElement menuItem);

    ScaleFactor getScaleFactor();

}
