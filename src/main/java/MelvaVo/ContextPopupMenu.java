/*
 * Each time it is shown, this Swing popup menu rebuilds its items from the viewer's current state.
 * The constructor builds a menu builder around the selection callback, an adaptor that lets the
 * builder add items to this popup, and resolution-managed font and icon sizing. show clears the
 * popup, adds fresh items, applies the look and feel, fits the popup to the screen, and then
 * displays it.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ContextPopupMenu extends JPopupMenu {
    private final Viewer viewer;
    private final PatientMenuBuilder menuBuilder;
    private final MinimalMenuInterface menuInterface;

    public ContextPopupMenu(final Viewer viewer, final SeriesSelectionListener callback, String label) {
        super(label);

        this.viewer = viewer;

        menuBuilder = PatientMenuBuilder.newWithCallback(callback);
        menuInterface = new MinimalJPopupMenuAdaptor(this);
        ResolutionManager.manageFontAndIconSize(this);
    }

    public void show(Component component, int x, int y) {
        this.removeAll();
        menuBuilder.addMenuItemsWithViewportLock(viewer, menuInterface, true);

        // The items are newly created on every show, so the current look and feel has to be
        // applied to them before display.
        SwingUtilities.updateComponentTreeUI(this);

        GuiUtilities.fitToScreen(this);

        super.show(component, x, y);
    }
}
