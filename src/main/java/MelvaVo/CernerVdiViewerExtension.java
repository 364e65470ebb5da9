/*
 * The extension registers itself with the integration as soon as it is built, so calls to
 * onAutomaticOpenChanged can arrive before the menu item exists. The value is cached in
 * orderSupported and applied when addMenuItems builds the item. Clicking the item writes its
 * selected state back to the integration's automatic-open setting.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JToolBar;

/**
 * Cerner VDI extension of a viewer: the external viewers menu item that turns automatic opening
 * on and off. The item is enabled while the current order is one that Cerner VDI can open.
 */
public class CernerVdiViewerExtension extends HelpView implements AutomaticOpenListener
{
    private static final String menuLabel = "Open Studies Automatically in Cerner VDI";

    private final CernerVdiIntegration service;
    private AdvancedLayoutMenuItem automaticOpenItem;
    private boolean orderSupported;

    public CernerVdiViewerExtension(Viewer viewer, CernerVdiIntegration service)
    {
        super(viewer.getContext());
        this.service = service;
        // Registering here, not in addMenuItems, means state changes are heard even if the menu is
        // never built.
        service.setAutomaticOpenListener(this);
    }

    @Override
    public boolean addMenuItems(MenuType where, MinimalMenuInterface target)
    {
        // Returning false adds nothing, both for other menus and while the integration reports it
        // is not available.
        if (where != MenuCategory.EXTERNAL_VIEWERS || !service.isAvailable())
            return false;
        automaticOpenItem = new AdvancedLayoutMenuItem("CERNER-VDI-AUTOMATIC-OPEN", menuLabel, null, KeyEvent.VK_C, service.isAutomaticOpen(), new ActionEventHandler()
        {
            public void handle(ActionEvent event)
            {
                service.setAutomaticOpen(automaticOpenItem.isSelected());
            }
        });
        // This applies any value received through onAutomaticOpenChanged before the item existed;
        // with none, the item starts disabled.
        automaticOpenItem.setEnabled(orderSupported);
        target.add(automaticOpenItem);
        return true;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem where, JToolBar target)
    {
        return false;
    }

    @Override
    public void onAutomaticOpenChanged(boolean value)
    {
        // The callback's value is taken as whether the current order is supported; it enables the
        // item and does not change its checked state.
        orderSupported = value;
        // The item is still null until addMenuItems has run for the external viewers menu.
        if (automaticOpenItem != null)
            automaticOpenItem.setEnabled(value);
    }
}
