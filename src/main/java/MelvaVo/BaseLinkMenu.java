package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JMenu;

/**
 * The link menu of a viewer frame. The constructor creates the items (createActions) and then
 * places them (buildMenu); subclasses add their own items in both and choose the order. The items
 * link and unlink the selected views or all views, synchronise them, show the cross reference
 * lines, switch linked stacking and open the link options. addRemainingItems adds what the
 * subclass does not place itself. A view is linked through its ViewportTool (BaseTool); its link
 * group (FilmBox.getLinkGroup) holds the linked views of its area. The sources hold no link options
 * window: Options does nothing.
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
        // Runs inside the superclass constructor, so overrides of createActions and buildMenu must
        // not rely on the subclass's field initializers. createActions comes first because
        // buildMenu places the items it makes.
        createActions();
        buildMenu();
    }

    public ToolContext getViewer()
    {
        return viewer;
    }

    public void createActions()
    {
        // The first LinkHandler flag links or unlinks. The second applies it to all views instead
        // of the selected ones.
        linkItem = new ActionMenuItem("LINK", Messages.localize("BaseLinkMenu.Link.MenuItem.Label"), //$NON-NLS-1$ //$NON-NLS-2$
                null, KeyEvent.VK_L, new LinkHandler(true, false));
        unlinkItem = new ActionMenuItem("UNLINK", Messages.localize("BaseLinkMenu.Unlink.MenuItem.Label"), //$NON-NLS-1$ //$NON-NLS-2$
                null, KeyEvent.VK_U, new LinkHandler(false, false));
        linkAllItem = new ActionMenuItem("LINK-ALL", Messages.localize("BaseLinkMenu.LinkAll.MenuItem.Label"), //$NON-NLS-1$ //$NON-NLS-2$
                null, KeyEvent.VK_A, new LinkHandler(true, true));
        unlinkAllItem = new ActionMenuItem("UNLINK-ALL", Messages.localize("BaseLinkMenu.UnlinkAll.MenuItem.Label"), //$NON-NLS-1$ //$NON-NLS-2$
                null, KeyEvent.VK_N, new LinkHandler(false, true));
        // Synchronizes the views as the image stepper does after stepping them all.
        syncItem = new ActionMenuItem("SYNC", Messages.localize("BaseLinkMenu.Sync.MenuItem.Label"), //$NON-NLS-1$ //$NON-NLS-2$
                null, KeyEvent.VK_S, new ActionEventHandler()
                {
                    @Override
                    public void handle(ActionEvent event)
                    {
                        // SeriesSynchronizer works on a Viewer's views
                        if (viewer instanceof Viewer)
                        {
                            // In other frames Sync does nothing.
                            SeriesSynchronizer.synchronizeViewer((Viewer) viewer);
                        }
                    }
                });
        // Cross reference is the reference lines of the viewer's ReferenceLinesTool.
        crossReferenceItem = new ActionMenuItem(ProductInfo.REFERENCE_LINES, Hotkey.REFERENCE_LINES,
                Messages.localize("BaseLinkMenu.CrossReference.MenuItem.Label"), //$NON-NLS-1$
                IconLoader.getIcon("reference-lines-bounded.png"), KeyEvent.VK_R, new ActionEventHandler() //$NON-NLS-1$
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
                IconLoader.getIcon("linked-stacking.png"), KeyEvent.VK_K, new ActionEventHandler() //$NON-NLS-1$
                {
                    @Override
                    public void handle(ActionEvent event)
                    {
                        // Unlike Sync and Cross reference, this works in any ToolContext.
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
        // Only this item is added here. The others must be placed by buildMenu.
        add(linkingModeItem);
    }

    /**
     * The selected views: the frame's selected film box and those of its multiple selection.
     */
    private Collection getSelectedViews()
    {
        // The set drops the selected film box when it is already part of the multiple selection,
        // and keeps it last.
        Set views = new LinkedHashSet(SynchronizedToolFeature.getMultipleSelection(viewer).getSelectedSeriesViews());
        // With no selected film box, only the multiple selection is used.
        if (viewer.getSelectedFilmBox() != null)
        {
            views.add(viewer.getSelectedFilmBox());
        }
        return views;
    }

    /** Links or unlinks the selected views, or all views of the frame's layout. */
    private class LinkHandler implements ActionEventHandler
    {
        private final boolean linked;
        private final boolean all;

        LinkHandler(boolean linked, boolean all)
        {
            this.linked = linked;
            this.all = all;
        }

        @Override
        public void handle(ActionEvent event)
        {
            // Every view must be a FilmBox, or the cast below throws.
            Collection views = all ? viewer.getImageLayout().getSeriesViews() : getSelectedViews();
            for (Iterator it = views.iterator(); it.hasNext();)
            {
                // A film box's link state is created on first use.
                BaseTool.getViewportTool((FilmBox) it.next()).setLinked(linked);
            }
        }
    }
}
