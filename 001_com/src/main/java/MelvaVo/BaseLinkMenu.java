package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;

/**
 * The link menu of a viewer frame. The constructor creates the items (createActions) and then
 * places them (buildMenu); subclasses add their own items in both and choose the order. The items
 * link and unlink the selected views or all views, synchronise them, show the cross reference
 * lines, switch linked stacking and open the link options. addRemainingItems adds what the
 * subclass does not place itself.
 */
public class BaseLinkMenu extends JMenu
{
    private final ToolContext viewer;

    public ActionMenuItem linkItem;
    public ActionMenuItem unlinkItem;
    public ActionMenuItem linkAllItem;
    public ActionMenuItem unlinkAllItem;
    public ActionMenuItem syncItem;
    public ActionMenuItem crossReferenceItem;
    public ActionMenuItem optionsItem;
    public ActionMenuItem linkingModeItem;

    public BaseLinkMenu(ToolContext viewer)
    {
        super(Messages.localize("BaseLinkMenu.Link.Menu.Label")); //$NON-NLS-1$
        this.viewer = viewer;
        createActions();
        buildMenu();
    }

    public ToolContext getViewer()
    {
        return viewer;
    }

    public void createActions()
    {
        linkItem = new ActionMenuItem("LINK", Messages.localize("BaseLinkMenu.Link.MenuItem.Label"), //$NON-NLS-1$ //$NON-NLS-2$
                null, KeyEvent.VK_L, null);
        unlinkItem = new ActionMenuItem("UNLINK", Messages.localize("BaseLinkMenu.Unlink.MenuItem.Label"), //$NON-NLS-1$ //$NON-NLS-2$
                null, KeyEvent.VK_U, null);
        linkAllItem = new ActionMenuItem("LINK-ALL", Messages.localize("BaseLinkMenu.LinkAll.MenuItem.Label"), //$NON-NLS-1$ //$NON-NLS-2$
                null, KeyEvent.VK_A, null);
        unlinkAllItem = new ActionMenuItem("UNLINK-ALL", Messages.localize("BaseLinkMenu.UnlinkAll.MenuItem.Label"), //$NON-NLS-1$ //$NON-NLS-2$
                null, KeyEvent.VK_N, null);
        syncItem = new ActionMenuItem("SYNC", Messages.localize("BaseLinkMenu.Sync.MenuItem.Label"), //$NON-NLS-1$ //$NON-NLS-2$
                null, KeyEvent.VK_S, null);
        // Cross reference is the reference lines of the viewer's ReferenceLinesTool.
        crossReferenceItem = new ActionMenuItem(ProductInfo.REFERENCE_LINES, Hotkey.REFERENCE_LINES,
                Messages.localize("BaseLinkMenu.CrossReference.MenuItem.Label"), //$NON-NLS-1$
                IconLoader.getIcon("reference-lines-bounded.png"), KeyEvent.VK_R, new ActionHandler2() //$NON-NLS-1$
                {
                    @Override
                    public void handle(ActionEvent event)
                    {
                        // Only a Viewer holds the tool; other frames have no reference lines.
                        if (viewer instanceof Viewer)
                        {
                            ReferenceLinesPlugin.setVisible((Viewer) viewer, !ReferenceLinesPlugin.isVisible(viewer));
                        }
                    }
                });
        optionsItem = new ActionMenuItem("LINK-OPTIONS", Messages.localize("BaseLinkMenu.Options.MenuItem.Label"), //$NON-NLS-1$ //$NON-NLS-2$
                null, KeyEvent.VK_O, null);
        // Switches linked stacking on and off, like the linked stacking button of the toolbar.
        linkingModeItem = new ActionMenuItem(ProductInfo.LINKED_STACKING, Hotkey.AUTO_LINKED_STACKING,
                Messages.localize("BaseLinkMenu.LinkingMode.MenuItem.Label"), //$NON-NLS-1$
                IconLoader.getIcon("linked-stacking.png"), KeyEvent.VK_K, new ActionHandler2() //$NON-NLS-1$
                {
                    @Override
                    public void handle(ActionEvent event)
                    {
                        viewer.getModel().toggleLinkedStacking();
                    }
                });
    }

    /** Places the items; subclasses add them in their order. */
    public void buildMenu()
    {
    }

    public void addRemainingItems()
    {
        add(linkingModeItem);
    }
}
