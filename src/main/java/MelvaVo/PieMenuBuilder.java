/*
 * Builds and shows the radial image menu for a viewer, with Adjust, Navigation, Patient and View
 * Options submenus chosen by the modality of the shown series. The constructor creates every leaf
 * item once and keeps them in fields and in menuItems. Each showPieMenu call clears their primary
 * flags, builds fresh submenus around the same items, and marks primaries again for the current
 * modality. Between adds, the viewer's addPieMenu receives each menu under a MenuCategory, so the
 * order of those calls against the add calls matters. The pieMenu field holds the open menu and is
 * reset to null when it hides.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Util.RadialMenu.DefaultPieMenu;
import GuiUtilities.Util.RadialMenu.PieMenu;
import GuiUtilities.Util.RadialMenu.PieMenuComponent;
import GuiUtilities.Util.RadialMenu.PieMenuElement;
import GuiUtilities.Util.RadialMenu.PieMenuItem;
import GuiUtilities.Util.RadialMenu.PieMenuPopupListener;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Builds the image pie menu and its submenus.
 */
public class PieMenuBuilder
{
    private final Viewer viewerContext;
    /**
     * The menu currently shown; replaced on each showPieMenu and set back to null by the popup
     * listener once it becomes invisible.
     */
    private PieMenu pieMenu;
    private PieMenuItem emptyItem;
    private PieMenuItem navigationItem;
    private PieMenuItem windowItem;
    private PieMenuItem zoomItem;
    private PieMenuItem panItem;
    private PieMenuItem flipItem;
    private PieMenuItem compressionItem;
    private PieMenuItem patientItem;
    private PieMenuItem layoutItem;
    private PieMenuItem scrollSyncItem;
    private PieMenuItem monitorLayoutItem;
    private PieMenuItem globalLayoutItem;
    private PieMenuItem viewOptionsItem;
    /**
     * Fixed list of the thirteen items built in initMenuItems, used only to reset their primary
     * flags before each show.
     */
    private List menuItems;

    private final MenuProvider layoutStore;

    public PieMenuBuilder(Viewer viewerContext)
    {
        this.viewerContext = viewerContext;
        // Resolved once, so every PatientPieMenu built later shares this provider.
        this.layoutStore = viewerContext.getViewerServices().getMenuProvider();
        initMenuItems();
    }

    /**
     * Shows the image pie menu over the given component.
     * Does nothing if the active view has no series.
     *
     * @param c The component bound to the pie menu.
     * @param x x coord of mouse position over component
     * @param y y coord of mouse position over component
     */
    public void showPieMenu(Component c, int x, int y)
    {
        // An active view without a series makes this return before any state changes, so the
        // earlier primary flags and pieMenu stay as they were.
        if (viewerContext.getActiveView().getSeriesForView() == null)
        {
            return;
        }

        // The items are reused across calls, and no shown code sets a primary flag back to false
        // except this loop, so without it a flip item made primary for a CR image would stay
        // primary when a CT image is shown next.
        for (Iterator it = menuItems.iterator(); it.hasNext();)
        {
            PieMenuItem item = (PieMenuItem)it.next();
            item.setPrimary(false);
        }

        ScaleFactor scale = scaleFactorOf(c);
        pieMenu = new DefaultPieMenu("Image Pie Menu", scale);

        // c must be an ImageView; any other component fails this cast with ClassCastException,
        // after the menu object has already been created.
        ImageSeries series = ((ImageView)c).getRenderContext().getSeries();
        final Modality modality;

        // An empty, fully loaded or volume-based series takes its modality from the active view's
        // series header; a series still loading takes it from its dataset.
        if (series.isEmpty() || series.isLoaded() || series.isVolumeBased())
        {
            modality = Modality.getInstance(viewerContext.getActiveView().getSeriesForView().getHeader().getModalityName());
        }
        else
        {
            // take the modality from the series' dataset
            modality = series.getDataset().getModality();
        }

        // Adjust goes in before Navigation, then addPieMenu sees the top menu holding just those
        // two, before Patient and View Options are appended.
        pieMenu.add(createAdjustMenu(modality, (ImageView)c, scale));
        pieMenu.add(createNavigationMenu(modality, scale));

        viewerContext.addPieMenu(modality, MenuCategory.IMAGE_PIE_MENU, pieMenu);

        pieMenu.add(createPatientMenu(modality, scale));
        pieMenu.add(createViewOptionsMenu(modality, scale));
        // Shows the menu at the mouse position with a listener that clears pieMenu once it
        // disappears.
        pieMenu.showNow(c, x, y, createPopupListener());
    }

    private PieMenuPopupListener createPopupListener()
    {
        return new PieMenuPopupListener() {
            public void pieMenuBecomesVisible(PieMenu m)
            {
            }

            public void pieMenuBecomesInvisible(PieMenu m)
            {
                // Drops the reference to the closed menu; the next show builds a new one anyway.
                pieMenu = null;
            }
        };
    }

    private PieMenuElement createPatientMenu(Modality modality, ScaleFactor scale)
    {
        // A new PatientPieMenu for each show, carrying the current scale, which it reports through
        // getScaleFactor.
        final PatientPieMenu patientPieMenu = new PatientPieMenu(layoutStore, viewerContext, scale);
        viewerContext.addPieMenu(modality, MenuCategory.PATIENT_MENU, patientPieMenu);
        return patientPieMenu;
    }

    /**
     * Assembles the Adjust submenu: window and zoom first, then pan and flip, the compression item
     * only for adjustable series, each rotate/flip action from RotateFlipMenu, and the patient
     * item last.
     */
    private PieMenuElement createAdjustMenu(Modality modality, ImageView ip, ScaleFactor scale)
    {
        PieMenu adjustMenu = new DefaultPieMenu("Adjust", scale);
        setAdjustPrimaries(modality);

        adjustMenu.add(windowItem);
        adjustMenu.add(zoomItem);

        // addPieMenu sees this menu with only window and zoom; the ADJUST_PRIMARIES and
        // ADJUST_OPTIONS calls below see it with pan and flip added.
        viewerContext.addPieMenu(modality, MenuCategory.ADJUST_MENU, adjustMenu);

        adjustMenu.add(panItem);
        adjustMenu.add(flipItem);

        viewerContext.addPieMenu(modality, MenuCategory.ADJUST_PRIMARIES, adjustMenu);
        viewerContext.addPieMenu(modality, MenuCategory.ADJUST_OPTIONS, adjustMenu);

        // Only add the compression ratio option if adjustments are allowed.
        if (ImageQualityAction.isSeriesAdjustable(ip.getRenderContext()))
        {
            adjustMenu.add(compressionItem);
        }

        // add the rotate/flip actions
        for (Iterator k = RotateFlipMenu.getRotateFlipActions(viewerContext).iterator(); k.hasNext();)
        {
            PieMenuElement ro = (PieMenuElement)k.next();
            adjustMenu.add(ro);
        }

        adjustMenu.add(patientItem);
        return adjustMenu;
    }

    /**
     * Window, pan and zoom are primary for every modality; flip is primary only for CR, DX and XA,
     * so for an MR image flip stays non-primary after the reset in showPieMenu.
     */
    private void setAdjustPrimaries(Modality modality)
    {
        if (modality == Modality.CR || modality == Modality.DX || modality == Modality.XA)
        {
            flipItem.setPrimary(true);
        }
        windowItem.setPrimary(true);
        panItem.setPrimary(true);
        zoomItem.setPrimary(true);
    }

    private PieMenuElement createNavigationMenu(Modality modality, ScaleFactor scale)
    {
        // Only CT, MR, PT and US get a navigation submenu; any other modality, including null,
        // which passes every inequality test, gets the shared empty item in that slot.
        if (modality != Modality.CT && modality != Modality.MR && modality != Modality.PT &&
            modality != Modality.US)
        {
            return emptyItem;
        }

        PieMenu navigationMenu = new DefaultPieMenu("Navigation", scale);
        // The navigation item becomes primary only when this submenu exists; for other modalities
        // it stays cleared from showPieMenu.
        navigationItem.setPrimary(true);
        navigationMenu.add(navigationItem);

        viewerContext.addPieMenu(modality, MenuCategory.NAVIGATION_MENU, navigationMenu);
        viewerContext.addPieMenu(modality, MenuCategory.NAVIGATION_EXTRA, navigationMenu);

        // The same emptyItem instance that fills the top-level slot for non-navigation modalities
        // is added here as a submenu entry.
        navigationMenu.add(emptyItem);
        navigationMenu.add(scrollSyncItem);
        navigationMenu.add(layoutItem);
        return navigationMenu;
    }

    private PieMenuElement createViewOptionsMenu(Modality modality, ScaleFactor scale)
    {
        PieMenu viewOptionsMenu = new DefaultPieMenu("View Options", scale);
        // The monitor layout item is primary for every modality except MG.
        if (modality != Modality.MG)
        {
            monitorLayoutItem.setPrimary(true);
        }

        viewOptionsMenu.add(monitorLayoutItem);
        viewOptionsMenu.add(globalLayoutItem);
        viewOptionsMenu.add(viewOptionsItem);

        viewerContext.addPieMenu(modality, MenuCategory.VIEW_OPTIONS, viewOptionsMenu);
        viewerContext.addPieMenu(modality, MenuCategory.VIEW_OPTIONS_EXTRA, viewOptionsMenu);

        return viewOptionsMenu;
    }

    /**
     * Called once from the constructor; each field built here is reused by every later
     * showPieMenu. Most items come from the viewer's menu item factory or display settings, while
     * compression and the two layout items are built locally around Actions.
     */
    private void initMenuItems()
    {
        navigationItem = viewerContext.getMenuItemFactory().navigation.createItem();
        windowItem = viewerContext.getMenuItemFactory().window.createItem();
        zoomItem = viewerContext.getMenuItemFactory().zoom.createItem();
        panItem = viewerContext.getMenuItemFactory().pan.createItem();
        flipItem = viewerContext.getMenuItemFactory().flip.createItem();
        emptyItem = viewerContext.getMenuItemFactory().empty.createItem();
        patientItem = viewerContext.getMenuItemFactory().patient.createItem();
        compressionItem = createCompressionItem();
        layoutItem = viewerContext.getDisplaySettings().layout.createItem();
        scrollSyncItem = viewerContext.getDisplaySettings().scrollSync.createItem();
        monitorLayoutItem = createMonitorLayoutItem();
        globalLayoutItem = createGlobalLayoutItem();
        viewOptionsItem = viewerContext.getDisplaySettings().viewOptions.createItem();
        menuItems = CollectionUtilities.finalList(new PieMenuItem[]{navigationItem, windowItem, zoomItem,
                              panItem, flipItem, emptyItem,
                              patientItem, compressionItem, layoutItem, scrollSyncItem,
                              monitorLayoutItem, globalLayoutItem, viewOptionsItem});
    }

    private PieMenuItem createCompressionItem()
    {
        // One ImageQualityAction per builder, shared by every click on the compression item.
        final ImageQualityAction imageQualityAction = new ImageQualityAction(viewerContext);
        Action compressionRatioAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                imageQualityAction.handle(e);
            }
        };
        // NAME holds a fixed uppercase key while the tooltip text comes from Messages.localize.
        compressionRatioAction.putValue(Action.NAME, "COMPRESSION-RATIO-LOSSLESS");
        compressionRatioAction.putValue(Action.SMALL_ICON, IconLoader.getIcon("compression-level.png"));
        compressionRatioAction.putValue(Action.SHORT_DESCRIPTION, Messages.localize("ViewingPieMenuControl.IncreaseQualityToLossless.PieMenu.Tooltip"));
        return new PieMenuItem(compressionRatioAction);
    }

    private PieMenuItem createMonitorLayoutItem()
    {
        // Applies a chosen grid to the selected series view; with no image layout or no selected
        // view the choice is dropped without effect.
        final GridConsumer layoutSelectionListener = new GridConsumer()
        {
            public void accept(Grid grid)
            {
                if (viewerContext.getImageLayout() == null)
                {
                    return;
                }
                FilmBox filmBox = viewerContext.getImageLayout().getSelectedSeriesView();
                if (filmBox == null)
                {
                    return;
                }
                viewerContext.getHangingProtocolController().getImageLoader().dispatchGrid(filmBox, grid);
            }
        };
        Action localLayoutAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Each click builds a new GridSizeDialog with the listener above, so the selected
                // series view is looked up when the listener runs, not when the item was created.
                new GridSizeDialog(viewerContext,
                                   Messages.localize("ViewingPieMenuControl.SelectedMonitorSeriesLayout.Dialog.Title"), true,
                                   layoutSelectionListener);
            }
        };
        localLayoutAction.putValue(Action.NAME, "CHANGE-SERIES-LAYOUT-PER_MONITOR");
        localLayoutAction.putValue(Action.SMALL_ICON, IconLoader.getIcon("series-layout.png"));
        localLayoutAction.putValue(Action.SHORT_DESCRIPTION, Messages.localize("ViewingPieMenuControl.CurrentMonitorLayout.PieMenu.Tooltip"));
        return new PieMenuItem(localLayoutAction);
    }

    private PieMenuItem createGlobalLayoutItem()
    {
        final LayoutActionListener layoutActionListener = new LayoutActionListener(viewerContext);
        Action globalLayoutAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                layoutActionListener.handle(e);
            }
        };
        globalLayoutAction.putValue(Action.NAME, "SERIES-LAYOUT");
        // Only this item sets ACTION_COMMAND_KEY, to the same string as NAME, so
        // LayoutActionListener can receive SERIES-LAYOUT as the command of the event.
        globalLayoutAction.putValue(Action.ACTION_COMMAND_KEY, "SERIES-LAYOUT");
        globalLayoutAction.putValue(Action.SMALL_ICON, IconLoader.getIcon("series-layout-global.png"));
        globalLayoutAction.putValue(Action.SHORT_DESCRIPTION, Messages.localize("ViewingPieMenuControl.GlobalMonitorLayout.PieMenu.Tooltip"));
        return new PieMenuItem(globalLayoutAction);
    }

    /**
     * JComponents supply their own ScaleFactor property; any other Component falls back to
     * ScaleFactor.ONE.
     */
    private static ScaleFactor scaleFactorOf(Component c)
    {
        if (c instanceof JComponent)
        {
            return ScaleFactor.getProperty((JComponent)c);
        }
        return ScaleFactor.ONE;
    }

    /**
     * A JPopupMenu acting as a pie menu's component: its entries are rebuilt from the MenuProvider
     * on every display and cleared on hide or dispose, so it holds items only while shown.
     */
    static class PieMenuPopup extends JPopupMenu implements PieMenuComponent
    {
        private final MenuProvider layoutStore;
        private final Viewer context;

        public PieMenuPopup(MenuProvider layoutStore, Viewer context)
        {
            this.layoutStore = layoutStore;
            this.context = context;
            ResolutionManager.manageFontAndIconSize(this);
        }

        @Override
        public void displayComponent(Component pieMenu, int centerX, int centerY)
        {
            // Populating first means fitToScreen works on the entries that will actually be shown.
            populate();
            GuiUtilities.fitToScreen(this);
            this.show(pieMenu, centerX, centerY);
        }

        private void populate()
        {
            // Clears entries left from a previous display so items are not duplicated.
            this.removeAll();
            MinimalJPopupMenuAdaptor adaptor = new MinimalJPopupMenuAdaptor(this);
            layoutStore.populateMenu(context, adaptor);
        }

        @Override
        public void hideComponent()
        {
            // Hide and dispose do the same thing; the popup stays reusable after dispose because
            // the next displayComponent repopulates it.
            this.removeAll();
            this.setVisible(false);
        }

        @Override
        public void disposeComponent()
        {
            this.removeAll();
            this.setVisible(false);
        }
    }
}
