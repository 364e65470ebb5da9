/*
 * Concrete pie menu that keeps a ScaleFactor, returns it from getScaleFactor and passes it to a
 * DefaultPieMenuComponent when asked for a display widget. The short constructor uses an empty
 * tooltip and no icon, so the element is rendered as text.
 */
package GuiUtilities.Util.RadialMenu;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import javax.swing.ImageIcon;

public class DefaultPieMenu extends PieMenu {

    private final ScaleFactor mScaleFactor;

    public DefaultPieMenu(String elementText, ScaleFactor scaleFactor) {
        this(elementText, "", null, scaleFactor);
    }

    public DefaultPieMenu(
            String element, String tooltip, ImageIcon icon, ScaleFactor scaleFactor) {
        super(element, tooltip, icon);
        mScaleFactor = scaleFactor;
    }

    @Override
    public ScaleFactor getScaleFactor() {
        return mScaleFactor;
    }

    @Override
    public PieMenuComponent createPieMenuComponent() {
        return new DefaultPieMenuComponent(this, mScaleFactor);
    }

}
