/*
 * Shows one inner table for each entry of a StudyMultiTableModel, with a separator labelled by the
 * entry's name between them. Filter listeners, sort listeners and popup controllers go onto the
 * tables that exist now and are also kept in lists. buildTable attaches them to any table created
 * later, for example after setData rebuilds the tables. applyFilter sets one predicate on each
 * entry's table model, then selects the previous contact again by address and refreshes separator
 * visibility. getMasterInnerTableModel returns null, and getSlaveInnerTableModels returns a copy
 * of all the models.
 */
package MelvaVo;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.multitable.GenericMultiTable;
import com.syrobex.lib.guiutilities.table.multitable.InnerTableModel;
import com.syrobex.lib.guiutilities.table.multitable.MultiTableFilterHandler;
import com.syrobex.lib.guiutilities.table.multitable.MultiTableSeparator;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NestedInnerTableView extends GenericMultiTable
{
    private final String tableTitle;
    /**
     * These three lists replay onto each new table in buildTable; the add and remove methods keep
     * them in step with the live tables.
     */
    private final List filterListeners;
    private final List sortListeners;
    private final List popupControllers = Lists.newArrayList();
    private FeatureLookup tableStyle;
    /**
     * Kept so adjustInnerTableComponentVisibility can apply it again after the base class
     * recomputes visibility.
     */
    private boolean separatorsVisible;
    private final boolean showGrid;
    private final boolean headerVisible;

    public NestedInnerTableView(StudyMultiTableModel model, boolean allowSelection, boolean showGrid, boolean headerVisible, PreferenceNodeInterface preferenceNode, String tableTitle, MultiTableFilterHandler multiTableFilterHandler)
    {
        super(model, allowSelection, preferenceNode, multiTableFilterHandler);
        filterListeners = Lists.newArrayList();
        sortListeners = Lists.newArrayList();
        separatorsVisible = true;
        this.showGrid = showGrid;
        this.headerVisible = headerVisible;
        this.tableTitle = tableTitle;
        // buildTable reads the style each time it runs.
        this.tableStyle = FeatureLookup.DEFAULT;
    }

    public void setData(List models)
    {
        // The current tables are cleared before the models are replaced; the tables are then
        // rebuilt from the new model list.
        clear();
        ((StudyMultiTableModel)getModel()).setModels(models);
        rebuildTables();
    }

    public void selectRowForAddress(RosterContact rosterItem)
    {
        if(rosterItem == null)
        {
            return;
        }
        
        // Entries are searched in list order, and the first table model whose findRow matches the
        // contact's bare address wins. If none matches, the selection stays as it was.
        for(Iterator entryIter = ((StudyMultiTableModel)getModel()).getModelList().iterator(); entryIter.hasNext();)
        {
            TableModelEntry modelEntry = (TableModelEntry)entryIter.next();
            
            RosterRow rowLoc = modelEntry.getTableModel().findRow(rosterItem.getBareAddress());
            
            if (null != rowLoc)
            {
                setSelectedRow(rowLoc.getAddress());
                return;
            }
        }
    }
    
    public void addFilterListener(RosterContactListener filter)
    {
        InnerTable innerTable;
        // The body only fetches the next table; the for-update step then adds the listener to it.
        // The same pattern is used in the other listener loops below.
        for(Iterator iterator = getAllTables().iterator(); iterator.hasNext(); innerTable.addFilterListener(filter))
        {
            innerTable = (InnerTable)iterator.next();
        }

        // Remembered so that tables built later get this listener as well.
        filterListeners.add(filter);
    }

    public void removeFilterListener(RosterContactListener filter)
    {
        InnerTable innerTable;
        for(Iterator iterator = getAllTables().iterator(); iterator.hasNext(); innerTable.removeFilterListener(filter))
        {
            innerTable = (InnerTable)iterator.next();
        }
        filterListeners.remove(filter);
    }

    /**
     * Kept here as well, so tables built later get the popup too.
     */
    public void installPopupController(PopupController controller)
    {
        popupControllers.add(controller);
        for(Iterator iterator = getAllTables().iterator(); iterator.hasNext();)
        {
            installPopup((GenericTable)iterator.next(), controller);
        }
    }

    /**
     * The contact row under the mouse goes to the controller as added (its popup shows after a
     * delay); another row, no row or leaving the table goes as changed (the popup hides).
     */
    private static void installPopup(final GenericTable table, final PopupController controller)
    {
        MouseAdapter hover = new MouseAdapter()
        {
            // The item that was last under the mouse; null after the mouse leaves the table.
            private Object current;

            @Override
            public void mouseMoved(MouseEvent e)
            {
                Object item = table.getItemAt(table.rowAtPoint(e.getPoint()));
                // Items are compared by identity, so moving within the same row sends nothing.
                // Each change sends onChanged(null) first, then onAdded only if the new item is a
                // RosterContact.
                if(item != current)
                {
                    current = item;
                    controller.onChanged(null);
                    if(item instanceof RosterContact)
                    {
                        controller.onAdded((RosterContact)item);
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                current = null;
                controller.onChanged(null);
            }
        };
        table.addMouseMotionListener(hover);
        // Registered twice because mouseMoved comes through the motion listener and mouseExited
        // through the mouse listener.
        table.addMouseListener(hover);
    }

    public void setTableStyle(FeatureLookup flyby)
    {
        // Tables that already exist keep their style; only tables built after this call use the
        // new one.
        tableStyle = flyby;
    }

    public void addSortListener(SortCriteria sortCriteria)
    {
        InnerTable innerTable;
        for(Iterator iterator = getAllTables().iterator(); iterator.hasNext(); innerTable.addSortListener(sortCriteria))
        {
            innerTable = (InnerTable)iterator.next();
        }
        sortListeners.add(sortCriteria);
    }

    public void removeSortListener(SortCriteria sortCriteria)
    {
        InnerTable table;
        for(Iterator iterator = getAllTables().iterator(); iterator.hasNext(); table.removeSortListener(sortCriteria))
        {
            table = (InnerTable)iterator.next();
        }
        sortListeners.remove(sortCriteria);
    }

    public void clearFilterListeners()
    {
        InnerTable table;
        // Clears the listeners on each live table and in the remembered list, so tables rebuilt
        // later get no filter listeners.
        for(Iterator it = getAllTables().iterator(); it.hasNext(); table.clearFilterListeners())
        {
            table = (InnerTable)it.next();
        }
        filterListeners.clear();
    }

    public void applyFilter(Predicate predicate, boolean displaySeparators)
    {
        separatorsVisible = displaySeparators;

        // The selection is captured before the filters change, so it can be found again by address
        // afterwards. The selected row must be a RosterContact or the cast throws.
        RosterContact currentSelrow = (RosterContact)getSelectedRow();
        for(Iterator iterator = ((StudyMultiTableModel)getModel()).getModelList().iterator(); iterator.hasNext();)
        {
            TableModelEntry entry = (TableModelEntry)iterator.next();
            // Every entry's table model gets the same predicate.
            entry.getTableModel().setFilter(predicate);
        }
        if(currentSelrow != null)
        {
            selectRowForAddress(currentSelrow);
        }
        // Runs last, so the separatorsVisible value set at the start takes effect once the
        // filtering is done.
        adjustInnerTableComponentVisibility();
    }

    public InnerTable addTable(TableModelEntry tableSpec)
    {
        // Unlike createTable, this also turns off horizontal scrolling. createMasterTable uses
        // this path and createSlaveTable uses the other.
        InnerTable newTable = buildTable(tableSpec);
        configureTable(newTable);
        return newTable;
    }

    public InnerTable createTable(TableModelEntry tableEntry)
    {
        return buildTable(tableEntry);
    }

    private InnerTable buildTable(TableModelEntry tableEntry)
    {
        // Each table shares the model's table structure, the preferences, the title and the
        // current style, and uses RosterColumns for its columns.
        InnerTable table = new InnerTable(tableEntry.getTableModel(), (RosterTableStructure)((StudyMultiTableModel)getModel()).getTableStructure(), getPreferences(), tableTitle, tableStyle, RosterColumns.class);
        
        table.getTableHeader().setVisible(headerVisible);
        
        // The filter, popup and sort registrations made so far are replayed here, so a rebuilt
        // table behaves like the ones it replaces.
        for(Iterator iterator = filterListeners.iterator(); iterator.hasNext();)
        {
            RosterContactListener rowFilter = (RosterContactListener)iterator.next();
            table.addFilterListener(rowFilter);
        }

        for(Iterator iterator = popupControllers.iterator(); iterator.hasNext();)
        {
            installPopup(table, (PopupController)iterator.next());
        }

        table.setShowGrid(showGrid);
        for(Iterator iterator = sortListeners.iterator(); iterator.hasNext();)
        {
            SortCriteria sortDefinition = (SortCriteria)iterator.next();
            table.addSortListener(sortDefinition);
        }

        return table;
    }

    public MultiTableSeparator createSeparator(TableModelEntry tableEntry)
    {
        return new LabeledTableSeparator(tableEntry.getName());
    }

    @Override
    public TableModelEntry getMasterInnerTableModel()
    {
        return null;
    }

    @Override
    public List getSlaveInnerTableModels()
    {
        // The ArrayList is a new list, so adding to it or removing from it leaves the model's own
        // collection unchanged.
        return new ArrayList<>(((StudyMultiTableModel)getModel()).getModels());
    }

    @Override
    public void adjustInnerTableComponentVisibility()
    {
        super.adjustInnerTableComponentVisibility();
        // The remembered flag overrides whatever separator visibility the base class just set.
        setSeparatorsVisible(separatorsVisible);
    }

    private static void configureTable(InnerTable newTable)
    {
        newTable.setHorizontalScrollEnabled(false);
        // With the action-map entry removed, no key binding can trigger the
        // column.horizontalScroll action on this table.
        newTable.getActionMap().remove("column.horizontalScroll");
    }

    @Override
    public GenericTable createSlaveTable(InnerTableModel tableEntry)
    {
        return createTable((TableModelEntry)tableEntry);
    }

    @Override
    public GenericTable createMasterTable(InnerTableModel tableEntry)
    {
        return addTable((TableModelEntry)tableEntry);
    }

    @Override
    public MultiTableSeparator createTableSeparator(InnerTableModel tableEntry)
    {
        return createSeparator((TableModelEntry)tableEntry);
    }
}
