/*
 * Adds disc-burn and DICOM export items to the menus of viewer and search-frame owners, and runs
 * the chosen export. Context menus wire the items to a listener that exports the entries selected
 * in the surrounding table. The viewer's study menu wires them to RetrieveStudyListener, which
 * passes no entries but a series search task instead. Both paths end in performExport, which
 * branches on the item's action command. A burn goes to a single static queue and is refused
 * unless that queue reports it is waiting to start; other exports go to a newly created restarting
 * controller.
 */
package MelvaVo;

import GuiUtilities.Table.MasterDetailPanel;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class StudyExportMenu extends HelpView
{
    private static final String EXPORT_WITH_VIEWER_LABEL = "Export DICOM (with MelvaVo)";
    private static final String BURN_LABEL = "Burn to CD/DVD";
    private static final String EXPORT_LABEL = "Export DICOM";
    /**
     * Static, so every menu instance shares this one burn queue.
     */
    private static final ExportController burnQueue = ExportController.create();

    private HelpSource owner;
    /**
     * Holds the items whose enabled state onActivate sets; the burn item joins only once the drive
     * check completes.
     */
    private final List menuItems;

    public StudyExportMenu(HelpSource owner)
    {
        super(owner.getContext());

        this.menuItems = new ArrayList();
        this.owner = owner;
    }

    @Override
    public void onSessionChange(KeyBindingRegistry registry)
    {
    }

    @Override
    public boolean addMenuItems(MenuType menu, MinimalMenuInterface minimalMenuInterface)
    {
        // Owners other than Viewer or SearchFrame get no items, and the method reports false.
        if (!(owner instanceof Viewer) && !(owner instanceof SearchFrame))
        {
            return false;
        }

        if (menu == ContextMenuType.DEFAULT_TYPE || menu == ContextMenuType.ALTERNATE_TYPE)
        {
            this.addMenuItems(minimalMenuInterface, createExportListener());
        }
        else if (menu == MenuCategory.STUDY && owner.getWindowType() == FrameType.VIEWER)
        {
            // Only the study-menu path clears the tracked items before adding new ones.
            menuItems.clear();
            this.addMenuItems(minimalMenuInterface, createRetrieveListener());
        }
        else
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem group, JToolBar toolBar)
    {
        return false;
    }

    @Override
    public void onActivate(boolean active)
    {
        for (Iterator i = menuItems.iterator(); i.hasNext();)
        {
            Component item = (Component) i.next();
            item.setEnabled(active);
        }
    }

    private void addMenuItems(MinimalMenuInterface minimalMenuInterface, ActionListener listener)
    {
        minimalMenuInterface.addSeparator();

        final JMenuItem burnMenuItem =
                createMenuItem(BURN_LABEL, "BURN-STUDY-CD", "cdr.png", listener);
        minimalMenuInterface.add(burnMenuItem);
        // Starts disabled and is enabled only by the drive detector's callback, which is never
        // registered in multi-user mode; there the item stays disabled.
        burnMenuItem.setEnabled(false);

        if (!MultiInstanceManager.isMultiUserMode())
        {
            OpticalDriveDetector opticalDriveDetector =
                    getContext().getService(OpticalDriveDetector.class);
            opticalDriveDetector.addCallback(new WriteCheckCallback()
            {
                @Override
                public void onComplete()
                {
                    burnMenuItem.setEnabled(true);
                    // Tracked only from this point on, so onActivate does not affect the burn item
                    // before the check completes.
                    menuItems.add(burnMenuItem);
                }
            });
        }

        JMenuItem exportMenuItem =
                createMenuItem(EXPORT_LABEL, "EXPORT-STUDIES",
                    "export-dir.png", listener);
        minimalMenuInterface.add(exportMenuItem);

        JMenuItem exportWithViewerMenuItem = null;
        // On Mac OS X the "with viewer" export item is not created or tracked.
        if (!PlatformUtilities.isMacOSX())
        {
            exportWithViewerMenuItem =
                    createMenuItem(EXPORT_WITH_VIEWER_LABEL, "EXPORT-STUDIES_WITH_VIEWER",
                        "export-dir.png", listener);
            minimalMenuInterface.add(exportWithViewerMenuItem);
        }

        this.menuItems.add(exportMenuItem);
        if (exportWithViewerMenuItem != null)
        {
            this.menuItems.add(exportWithViewerMenuItem);
        }
    }

    private ActionListener createRetrieveListener()
    {
        return new RetrieveStudyListener(this);
    }

    private ActionListener createExportListener()
    {
        return new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                List entries = getSelectedEntries(e);
                performExportFor(StudyExportMenu.this, e, entries, null);
            }
        };
    }

    private void performExport(ActionEvent e, List entries, AsynchronousCallable selectTask)
    {
        String command = e.getActionCommand();

        // Burns are recognised by series or study commands. For example, BURN-STUDY-CD sets both
        // flags, while EXPORT-STUDIES_WITH_VIEWER sets only launchViewer and runs an ExportJob.
        boolean burnToCD =
                command.equals("BURN-SERIES-CD") || command.equals("BURN-STUDY-CD");

        boolean launchViewer =
                command.equals("EXPORT-SERIES" + "_WITH_VIEWER")
                        || command.equals("EXPORT-STUDIES" + "_WITH_VIEWER")
                        || burnToCD; // viewer is always launched when doing a burn

        if (burnToCD)
        {
            if (!burnQueue.isWaitingToStart())
            {
                ExportUtilities.showOptionWithCancel(owner, "Error",
                    "A CD/DVD burn operation is already in progress.",
                        "Ok",
                        true);
                return;
            }

            // For burns, entries may be null when a select task supplies the series, as on the
            // retrieve path.
            AsyncLoadTask task = new AsyncLoadTask(owner, entries, launchViewer, selectTask);
            burnQueue.dispatch(task);
        }
        else
        {
            ExportJob task = new ExportJob(owner, entries, launchViewer, selectTask);
            // Every non-burn export gets its own newly created controller instead of the shared
            // queue.
            ExportController.createRestarting().dispatch(task);
        }
    }

    public static List getSelectedEntries(ActionEvent e)
    {
        // All three ancestors must exist. Events from the master-detail panel's detail table
        // export the series results; any other table exports the study results.
        MasterDetailPanel mdPanel = (MasterDetailPanel) EventSources.findAncestor(e,
            MasterDetailPanel.class);
        JTable table = (JTable) EventSources.findAncestor(e, JTable.class);

        DetailPanelData data = (DetailPanelData) EventSources.findAncestor(e,
            DetailPanelData.class);

        if (mdPanel.getDetailTable() == table)
        {
            return data.getSeriesResults().getAllModels();
        }

        return data.getStudyResults().getAllModels();
    }

    private static JMenuItem createMenuItem(String text, String action, String icon, ActionListener listener)
    {
        // Icons are loaded scaled to 16 by 16 pixels.
        JMenuItem item = new JMenuItem(text, IconLoader.getScaledIcon(icon, 16, 16));
        item.setActionCommand(action);
        item.addActionListener(listener);
        return item;
    }

    public static List getMenuItems(StudyExportMenu menu)
    {
        return menu.menuItems;
    }

    public static HelpSource getOwner(StudyExportMenu menu)
    {
        return menu.owner;
    }

    /**
     * Gives RetrieveStudyListener access to the private performExport; it passes null entries and
     * a search task.
     */
    public static void performExportFor(StudyExportMenu menu, ActionEvent e, List entries, AsynchronousCallable selectTask)
    {
        menu.performExport(e, entries, selectTask);
    }
}
