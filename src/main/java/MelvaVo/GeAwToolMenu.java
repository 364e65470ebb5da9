/*
 * Builds a GE AW popup, a JMenu and a select button from the commands held by ConfigSettings, and
 * keeps their enabled state in step with the viewer's selected film box. The constructor registers
 * listeners on the viewer and the host. If the items are not loaded yet, a one-shot load listener
 * sorts and rebuilds them later. rebuild recreates the popup and menu entries and the maps between
 * items and tools, then refresh works out the modality and study eligibility and updateState
 * applies them. executeAction launches through toolService using the clicked item's action command
 * and records the clicked tool as selected. Closing the viewer removes every listener added here.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class GeAwToolMenu extends OsxAwareAction
{
    private static final String TOOLS_NAME = "GE AW";
    private static final String MENU_NAME = "GE AW Menu";
    private static final String TOOLS_MENU_NAME = "GE AW Tools";
    private static final String NO_TOOLS_MESSAGE = "There are no GE AW tools available for the current study.";
    private final Viewer viewer;
    private final ConfigSettings toolHost;
    private final AwIntegrationLauncher toolService;
    private final Action selectAction;
    private final Action toolsMenuAction;
    private final JPopupMenu popupMenu;
    private final JMenu menu;
    /**
     * Holds the SHOW_AW items from both menus; updateStudyItems enables them only when the current
     * patient has a launched session.
     */
    private final List defaultItems = new ArrayList();
    /**
     * Holds the HIDE_AW items from both menus; updateStudyItems enables them whenever
     * getLaunchCount is above zero.
     */
    private final List toolsMenuItems = new ArrayList();
    private final Map menuItemsByTool = new HashMap();
    /**
     * Iteration follows insertion order, which is the sorted item order, so firstEnabledTool
     * returns the first enabled tool by name.
     */
    private final Map popupItemsByTool = new LinkedHashMap();
    private final Map menuToolsByItem = new HashMap();
    private final Map popupToolsByItem = new HashMap();
    private final EventListener eventListener;
    private final UpdateCallback toolListener;
    private final ChangeNotifier seriesListener;
    /**
     * Null until a tool is clicked or updateState chooses one; isSelectedEnabled treats null as
     * not enabled.
     */
    private GeAwCommand selectedTool = null;

    public GeAwToolMenu(ConfigSettings toolHost, Viewer viewer, String resourceName)
    {
        this.viewer = viewer;
        this.toolHost = toolHost;
        toolService = toolHost.getConfigNotifier();
        // This object is passed as the handler, so presses reach executeAction carrying the
        // ActionCommandKey that setSelectedTool stores.
        selectAction = ActionBuilder.createAction("", "", getLargeIcon(), this);
        popupMenu = new JPopupMenu(getToolsMenuName())
        {
            {
                // Instance initializer of the anonymous popup, so the border is set once when the
                // popup is created.
                setBorder(BorderFactory.createTitledBorder(getLabel()));
            }

            @Override
            public void show(Component invoker, int x, int y)
            {
                // Reapplies the current look and feel to the popup tree before each show, so a
                // popup built earlier matches any later UI change.
                SwingUtilities.updateComponentTreeUI(this);
                super.show(invoker, x, y);
            }

        };
        menu = new JMenu(TOOLS_NAME);
        toolsMenuAction = createToolsMenuAction();
        eventListener = createEventListener();
        this.viewer.addEventListener(StudySelectedEvent.class, eventListener);
        this.viewer.addEventListener(OneViewEvent.class, eventListener);
        // A change in the host only re-evaluates enablement against the selected film box; it does
        // not rebuild the item lists.
        toolListener = new UpdateCallback()
        {
            @Override
            public void execute()
            {
                refresh(viewer.getSelectedFilmBox());
            }
        };
        this.toolHost.addChangeListener(toolListener);
        seriesListener = new ChangeNotifier()
        {
            @Override
            public void notifyChanged()
            {
                // Unregisters itself first, so the rebuild runs only on the first load
                // notification.
                toolHost.removeLoadListener(this);
                // Sorts a new copy, so the order of the host's own list is left unchanged.
                ArrayList list = new ArrayList(toolHost.getItems());
                Collections.sort(list, GeAwCommand.BY_NAME);
                rebuild(viewer.getSelectedFilmBox(), list);
            }
        };
        List l_items = new ArrayList();
        // When the items are not loaded yet, populate gets an empty list, so both menus hold only
        // the separator and the two fixed entries until the load listener rebuilds them.
        if (this.toolHost.isItemsLoaded())
        {
            l_items = this.toolHost.getItems();
            Collections.sort(l_items, GeAwCommand.BY_NAME);
        }
        else
        {
            this.toolHost.addLoadListener(seriesListener);
        }
        this.viewer.addViewerListener(new ViewerListener()
        {
            @Override
            public void onClosed(Viewer viewer)
            {
                viewer.removeEventListener(StudySelectedEvent.class, eventListener);
                viewer.removeEventListener(OneViewEvent.class, eventListener);
                toolHost.removeChangeListener(toolListener);
                toolHost.removeLoadListener(seriesListener);
            }
        });
        populate(l_items);
    }

    @Override
    public void executeAction(ActionEvent event)
    {
        // Every click is launched, including SHOW_AW and HIDE_AW and the toolbar button; only the
        // lookups below decide the selection.
        String actionCommand = event.getActionCommand();
        toolService.launch(toolHost, actionCommand, viewer, getLargeIcon());
        // The popup map is checked first, then the menu map. Fixed entries and the toolbar button
        // are in neither map, so they leave the selection unchanged.
        GeAwCommand tool = (GeAwCommand)popupToolsByItem.get(event.getSource());
        if (tool == null)
        {
            tool = (GeAwCommand)menuToolsByItem.get(event.getSource());
        }
        if (tool != null)
        {
            setSelectedTool(tool);
        }
    }

    private EventListener createEventListener()
    {
        return new EventListener()
        {
            @Override
            public void eventReceived(EventObject event)
            {
                // Events are ignored while the host is not configured or its items are not loaded,
                // because the item maps may still be empty.
                if (!isViewerActive() || !toolHost.isItemsLoaded())
                {
                    return;
                }

                if (!(event instanceof OneViewEvent) && !(event instanceof StudySelectedEvent))
                {
                    return;
                }
                if (event instanceof OneViewEvent)
                {
                    handleEvent(event);
                }
                else if (event instanceof StudySelectedEvent)
                {
                    refresh(viewer.getImageLayout().getSelectedSeriesView());
                }
            }
        };
    }

    private void handleEvent(EventObject event)
    {
        OneViewEvent oneview = (OneViewEvent)event;
        if (oneview.getType() != 2)
        {
            return;
        }

        ViewingArea area = oneview.getViewer().getImageLayout();
        // Ignores events raised for another viewer's layout.
        if (area != viewer.getImageLayout())
        {
            return;
        }
        FilmBox filmBox = area.getSelectedSeriesView();
        if (filmBox == null || filmBox.getSeries() == null)
        {
            return;
        }
        String studyId = filmBox.getSeries().getSeriesHeader().getPatientId();
        // If an AW session is launched for this patient, it sends "geawserver-close" and refreshes
        // with a null film box. That makes the study ineligible, so all tool items are disabled.
        if (toolService.isLaunched(studyId))
        {
            toolService.launch(toolHost, "geawserver-close", oneview.getViewer(), getLargeIcon());
            refresh((FilmBox) null);
        }
    }

    private ConfigSettings getHost()
    {
        return toolHost;
    }

    private ImageIcon getSmallIcon()
    {
        return IconLoader.getIcon("geawserver-16.png");
    }

    private ImageIcon getLargeIcon()
    {
        return IconLoader.getIcon("geawserver-48.png");
    }

    private void populate(List p_items)
    {
        menu.setIcon(getSmallIcon());
        rebuild(viewer.getSelectedFilmBox(), p_items);
    }

    private void rebuild(FilmBox filmBox, List p_items)
    {
        // Popup and menu are rebuilt from the same list, so every key in popupItemsByTool also has
        // an entry in menuItemsByTool, which updateEnabled relies on.
        rebuildPopup(p_items);
        rebuildMenu(p_items);
        refresh(filmBox);
    }

    private String getToolsMenuName()
    {
        return TOOLS_MENU_NAME;
    }

    private void rebuildPopup(List p_items)
    {
        popupMenu.removeAll();
        popupToolsByItem.clear();
        popupItemsByTool.clear();
        for (Iterator l_it = p_items.iterator(); l_it.hasNext();)
        {
            GeAwCommand tool = (GeAwCommand)l_it.next();
            ActionMenuItem item = createToolItem((SeriesDescriptor)tool);
            popupToolsByItem.put(item, tool);
            popupMenu.add(item);
            popupItemsByTool.put(tool, item);
        }

        popupMenu.addSeparator();
        popupMenu.add(createDefaultItem());
        popupMenu.add(createManageItem());
    }

    private void rebuildMenu(List p_items)
    {
        menuToolsByItem.clear();
        menu.removeAll();
        menuItemsByTool.clear();
        for (Iterator l_it = p_items.iterator(); l_it.hasNext();)
        {
            GeAwCommand tool = (GeAwCommand)l_it.next();
            ActionMenuItem item = createToolItem((SeriesDescriptor)tool);
            menuToolsByItem.put(item, tool);
            menu.add(item);
            menuItemsByTool.put(tool, item);
        }

        menu.addSeparator();
        menu.add(createDefaultItem());
        menu.add(createManageItem());
    }

    private JMenuItem createDefaultItem()
    {
        ActionMenuItem l_item = createToolItem((SeriesDescriptor)GeAwCommand.SHOW_AW);
        defaultItems.add(l_item);
        return l_item;
    }

    private JMenuItem createManageItem()
    {
        ActionMenuItem l_item = createToolItem((SeriesDescriptor)GeAwCommand.HIDE_AW);
        toolsMenuItems.add(l_item);
        return l_item;
    }

    private Action createToolsMenuAction()
    {
        return ActionBuilder.createDropdownAction(MENU_NAME);
    }

    private ActionMenuItem createToolItem(SeriesDescriptor p_entry)
    {
        // The item is given this object as its handler, so a click on any entry reaches
        // executeAction.
        return new ActionMenuItem(p_entry.getName(), p_entry.getSource(), p_entry.getModality(), IconLoader.getIcon("null.png"), p_entry.getCount(), this);
    }

    public void setSelectedTool(GeAwCommand tool)
    {
        selectedTool = tool;
        // A null tool shows the no-tools message as the tooltip and clears the command to an empty
        // string.
        selectAction.putValue("ShortDescription", tool == null ? "There are no GE AW tools available for the current study." : tool.getDescription());
        selectAction.putValue("ActionCommandKey", tool == null ? "" : tool.getName());
    }

    private void updateEnabled(Modality modality, boolean isVisible)
    {
        // Modalities are compared by their strings. UNKNOWN disables every tool: with visible true
        // and CT, a tool is enabled only if appliesTo(CT); with UNKNOWN, every tool is disabled.
        boolean l_isModality = true;
        if (modality.getModalityString().equals(Modality.UNKNOWN.getModalityString()))
        {
            l_isModality = false;
        }
        for (Iterator l_it = popupItemsByTool.keySet().iterator(); l_it.hasNext();)
        {
            GeAwCommand tool = (GeAwCommand)l_it.next();
            boolean enabled = false;
            if (isVisible && l_isModality)
            {
                enabled = tool.appliesTo(modality);
            }
            ((JMenuItem)popupItemsByTool.get(tool)).setEnabled(enabled);
            ((JMenuItem)menuItemsByTool.get(tool)).setEnabled(enabled);
        }
    }

    private void updateState(boolean isViewerActive, boolean isStudyEligible, Modality modality, FilmBox filmBox)
    {
        // While the host is not configured, item states are left as they were, but the select
        // action and menu are still disabled below.
        if (isViewerActive)
        {
            updateEnabled(modality, isStudyEligible);
            // Keeps the current selection if it is still enabled; otherwise falls back to the
            // first enabled tool, or null when none is enabled.
            if (!isSelectedEnabled())
            {
                setSelectedTool(firstEnabledTool());
            }
            updateStudyItems(filmBox);
        }
        
        // Reads the popup states that updateEnabled has just set, so it must run after the block
        // above.
        boolean hasTool = hasEnabledTool();
        selectAction.setEnabled(isViewerActive && hasTool);
        
        // The menu also stays enabled with no applicable tool while any AW launch exists, matching
        // how the HIDE_AW items are enabled.
        boolean isEnabled = isViewerActive && (hasTool || hasAvailableTools());
        toolsMenuAction.setEnabled(isViewerActive && isEnabled);
        menu.setEnabled(isViewerActive && isEnabled);
    }
    
    private boolean hasEnabledTool()
    {
        for (Iterator l_it = popupItemsByTool.keySet().iterator(); l_it.hasNext();)
        {
        	GeAwCommand tool = (GeAwCommand)l_it.next();
            if (((JMenuItem)popupItemsByTool.get(tool)).isEnabled())
            {
                return true;
            }
        }
        return false;
    }
    
    private void updateStudyItems(FilmBox filmBox)
    {
        boolean isEnabled = false;
        // SHOW_AW items are enabled only when the study is eligible and its patient ID has a
        // launched session.
        if (isStudyEligible(filmBox))
        {
            String studyId = filmBox.getSeries().getSeriesHeader().getPatientId();
            isEnabled = toolService.isLaunched(studyId);
        }
        for (Iterator l_it = defaultItems.iterator(); l_it.hasNext();)
        {
        	JMenuItem entry = (JMenuItem)l_it.next();
        	entry.setEnabled(isEnabled);
        }

        for (Iterator l_it = toolsMenuItems.iterator(); l_it.hasNext();)
        {
            JMenuItem entry = (JMenuItem)l_it.next();
            entry.setEnabled(hasAvailableTools());
        }

    }

    private boolean hasAvailableTools()
    {
        return toolService.getLaunchCount() > 0;
    }

    /**
     * Returns null when nothing is enabled, which makes setSelectedTool show the no-tools message.
     */
    private GeAwCommand firstEnabledTool()
    {
        for (Iterator l_it = popupItemsByTool.keySet().iterator(); l_it.hasNext();)
        {
        	GeAwCommand tool = (GeAwCommand)l_it.next();
            if (((JMenuItem)popupItemsByTool.get(tool)).isEnabled())
            {
                return tool;
            }
        }

        return null;
    }

    /**
     * Returns false when nothing is selected or the selected tool is no longer in the rebuilt
     * list.
     */
    private boolean isSelectedEnabled()
    {
        for (Iterator l_it = popupItemsByTool.keySet().iterator(); l_it.hasNext();)
        {
            GeAwCommand tool = (GeAwCommand)l_it.next();
            if (tool.equals(selectedTool))
            {
                return ((JMenuItem)popupItemsByTool.get(tool)).isEnabled();
            }
        }

        return false;
    }

    /**
     * A study is eligible only when the host is configured and the film box holds a non-empty
     * series.
     */
    private boolean isStudyEligible(FilmBox filmBox)
    {
        if (!isViewerActive())
        {
            return false;
        }
        if (filmBox == null)
        {
            return false;
        }
        if (filmBox.getSeries() == null)
        {
            return false;
        }
        else
        {
            return !filmBox.getSeries().isEmpty();
        }
    }

    private boolean isViewerActive()
    {
        return getHost().isConfigured();
    }

    private void refresh(FilmBox filmBox)
    {
        // Defaults to UNKNOWN and ineligible. refresh(null) therefore disables every tool item
        // while keeping the viewer-active state.
        Modality l_modality = Modality.UNKNOWN;
        boolean isStudyEligible = false;
        if (isStudyEligible(filmBox))
        {
        	isStudyEligible = true;
            ImageSeries series = filmBox.getSeries();
            if (series != null)
            {
            	l_modality = series.getModality();
            }
        }

        updateState(isViewerActive(), isStudyEligible, l_modality, filmBox);
    }

    public ToolbarComponent createToolbarEntry()
    {
        // Shares toolsMenuAction and the single popup, so enablement set in updateState also shows
        // on this entry.
        return new ToolbarComponent(toolsMenuAction, popupMenu, viewer.getDisplaySettings());
    }

    public AbstractButton createButton()
    {
        // Each call makes a new button over the shared selectAction, so all such buttons share one
        // tooltip, command and enabled state.
        return new ToolbarButton(selectAction);
    }

    public JMenu getMenu()
    {
        return menu;
    }
}
