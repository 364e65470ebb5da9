/*
 * A pie menu element titled Patient Menu that shows a JPopupMenu instead of a radial submenu.
 * createPieMenuComponent hands the stored layout store and viewer to a new
 * PieMenuBuilder.PieMenuPopup, and getScaleFactor returns the factor given at construction.
 */
package MelvaVo;

import GuiUtilities.Util.RadialMenu.PieMenu;
import GuiUtilities.Util.RadialMenu.PieMenuComponent;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

public class PatientPieMenu extends PieMenu
{
    private final MenuProvider layoutStore;
    private final Viewer context;
    private final ScaleFactor scaleFactor;

    public PatientPieMenu(MenuProvider layoutStore, Viewer context, ScaleFactor scaleFactor)
    {
        super("Patient Menu", "", IconLoader.getIcon("iconStudiesList.png"));
        this.layoutStore = layoutStore;
        this.context = context;
        this.scaleFactor = scaleFactor;
    }

    @Override
    public PieMenuComponent createPieMenuComponent()
    {
        return new PieMenuBuilder.PieMenuPopup(layoutStore, context);
    }

    @Override
    public ScaleFactor getScaleFactor()
    {
        return scaleFactor;
    }
}
