package com.syrobex.lib.guiutilities.table;

import StringUtilities.StringCheck;

import com.google.common.base.Preconditions;
import com.syrobex.lib.guiutilities.table.filtering.MultiColumnPipeline;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.PipelineEvent;
import org.jdesktop.swingx.decorator.PipelineListener;
import org.jdesktop.swingx.decorator.SortController;
import org.jdesktop.swingx.table.ColumnControlButton;
import org.jdesktop.swingx.table.ColumnFactory;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Table that always uses a MultiColumnPipeline, shows the column control, offers it on right click
 * of a header, and saves preferences on column, filter and scroll changes.
 */
public abstract class EnhancedJXTable extends JXTable {

    /* 
     * Enhanced JXTables always use the multi column pipeline and show the column control.
     * 
     * 
     * The column control allows the user to show and hide columns.
     * This control is also available by right clicking on the column headers. 
     */
    private MouseAdapter mColumnSelectionListener;
    private final EnhancedJXTablePreferencesSupport mPreferencesSupport;

    public EnhancedJXTable(TableModel model) {
        this(model, null, null);
    }

    /**
     * A preferences node requires a non-blank table name, otherwise construction throws; with no
     * node, a support that ignores load and save is used.
     */
    public EnhancedJXTable(TableModel model, PreferenceNodeInterface prefsNode, String tableName) {
        super(model);
        // need to initialize the preferences support before calling any set-method    
        mPreferencesSupport = createPreferencesSupport(prefsNode, tableName);
        setColumnControlVisible(true);
        setRolloverEnabled(false);
        mColumnSelectionListener = createColumnSelectionListener();
        addColumnSelectionListener();
        setupDefaultAccelerators();
        // With no arguments this installs an empty MultiColumnPipeline, so a pipeline is present
        // from construction on.
        setFilters();
    }

    public void setFilters(Filter... filters) {
        setFilters(new MultiColumnPipeline(filters));
    }
    
    public void addColumnSelectionListener() {
        getTableHeader().addMouseListener(mColumnSelectionListener);
    }

    private MouseAdapter createColumnSelectionListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e) && isEnabled()) {
                    // toggles the column-choosing popup menu when a column header is right clicked.
                    getColumnControl().getColumnControlPopup().toggleVisibility(getTableHeader(), e.getX(), e.getY());
                }
            }
        };
    }
    
    /**
     * Sets the flag indicating whether horizontal scrollbars are shown.
     * @param enabled true to show horizontal scrollbars
     */
    @Override
    public void setHorizontalScrollEnabled(boolean enabled) {
        super.setHorizontalScrollEnabled(enabled);
        savePreferences();
    }
    
    @Override
    public void setModel(TableModel dataModel) {
        // Called from the super constructor via setModel, so the custom factory is in place before
        // any column is created.
        ensureCustomColumnFactory();
        super.setModel(dataModel);
    }
    
    private void ensureCustomColumnFactory() {
        if (getColumnFactory() instanceof CustomColumnFactory) {
            return;
        }
        setColumnFactory(new CustomColumnFactory() {
            @Override
            public TableColumnExt createTableColumn(int modelIndex) {
                TableColumnExt column = super.createTableColumn(modelIndex);
                customizeCreatedColumn(column);
                return column;
            }
        });
    }
    
    @Override
    public void setColumnFactory(ColumnFactory columnFactory) {
        // Every factory must be a CustomColumnFactory, so each created column goes through
        // customizeCreatedColumn and gets an identifier.
        if (!(columnFactory instanceof CustomColumnFactory)) {
            throw new IllegalArgumentException("Column factory has to be a subclass of CustomColumnFactory");
        }
        super.setColumnFactory(columnFactory);
    }

    /**
     * Searches hidden columns too; never returns null, an unknown identifier throws.
     */
    public TableColumn getColumnByIdentifier(Object identifier) {
        for (TableColumn column : (List<TableColumn>) (List) getColumns(true)) {
            if (column.getIdentifier().equals(identifier)) {
                return column;
            }
        }
        throw new IllegalArgumentException("There is no column with identifier " + identifier);
    }
    
    public void customizeCreatedColumn(TableColumnExt column) {
        // the default implementation makes sure that there is an 
        // identifier associated with each column.
        column.setIdentifier(createColumnIdentifier(column));
    }
    
    public Object createColumnIdentifier(TableColumn column) {
        return column.getIdentifier();
    }
    
    /**
     * Matches by toString of identifiers so stored strings map back to real identifier objects;
     * returns null when none match, and the first match wins if two identifiers print the same.
     */
    public Object lookupColumnIdentifier(String identifierString) {
        for (TableColumn column : (List<TableColumn>) (List) getColumns(true)) {
            if (column.getIdentifier().toString().equals(identifierString)) {
                return column.getIdentifier();
            }
        }
        return null;
    }

    /**
     * Adds the default Home and End accelerators to this table
     */
    private void setupDefaultAccelerators() {
        //Mapping "Home" to selectFirstRow
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "selectFirstRow");

        //Mapping "End" to selectLastRow
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "selectLastRow");
    }

    public boolean rowExistsAt(Point point) {
        return rowAtPoint(point) >= 0;
    }
    
    @Override
    public CustomColumnControlButton getColumnControl() {
        return (CustomColumnControlButton) super.getColumnControl();
    }
    
    /**
     * The popup is filled when the button is built instead of on first open, so a right click on a
     * header shows items at once.
     */
    public JComponent createDefaultColumnControl() {
        /*
         * Deactivate the lazy population of the popup menu.
         */
        return new CustomColumnControlButton(this) {
            
                private final EnhancedJXTable mTable = EnhancedJXTable.this;
            
                { 
                    populatePopup(); 
                }
                
                public void createVisibilityActions() {
                    // Guards against the call from the super constructor, which runs before mTable
                    // is assigned.
                    if (mTable == null) {
                        return;
                    }

                    for (TableColumn column : (List<TableColumn>) mTable.getVisibilityControllableColumns()) {
                        ColumnVisibilityAction action = createColumnVisibilityAction(column);
                        if (action != null) {
                            getColumnVisibilityActions().add(action);
                        }
                    }
                }

            @Override
            public TableColumnModelListener createColumnModelListener() {
                TableColumnModelListener parentListener = super.createColumnModelListener();
                return new CustomColumnControlButtonColumnModelListener(EnhancedJXTable.this, parentListener);
            }
                
            @Override
            public CustomColumnControlPopup getColumnControlPopup() {
                return super.getColumnControlPopup();
            }
                
            @Override
            public DefaultColumnControlPopup createColumnControlPopup() {
                return new CustomColumnControlPopup() {

                    /**
                     * Shows or hides the popup below the component, with its right
                     * edge aligned to the right end of the component
                     * (when using RTL, aligned to the left end).
                     */
                    public void toggleVisibility(JComponent component) {
                        JPopupMenu popup = getPopupMenu();
                        Dimension dim = component.getSize();
                        toggleVisibility(component,
                                component.getComponentOrientation().isLeftToRight()? dim.width - popup.getPreferredSize().width : 0,
                                dim.height);
                    }

                    /**
                     * Hides the popup if it is visible, otherwise shows it at the
                     * given position relative to the invoker if it contains any items.
                     */
                    public void toggleVisibility(JComponent invoker, int x, int y) {
                        JPopupMenu popup = getPopupMenu();
                        if (popup.isVisible()) {
                            popup.setVisible(false);
                        } else {
                            // An empty popup is never shown, but a visible one is still hidden.
                            if (popup.getComponentCount() > 0)
                                popup.show(invoker, x, y);
                        }
                    }
                };
            }
        };
    }

    
    @Override
    public PipelineListener createPipelineListener() {
        final PipelineListener parentListener = super.createPipelineListener();
        
        return new PipelineListener() {
            @Override
            public void contentsChanged(PipelineEvent event) {
                // The default handling runs first so the table state is updated before it is
                // saved.
                parentListener.contentsChanged(event);
                savePreferences();
            }
            
        };
    }
    
    // Preferences    
    private EnhancedJXTablePreferencesSupport createPreferencesSupport(PreferenceNodeInterface prefsNode, String tableName) {
        if (prefsNode != null) {
            if (!StringCheck.isStringBlank(tableName)) {
                return createDefaultEnhancedJXTablePreferencesSupport(prefsNode, tableName);
            } 
            throw new IllegalArgumentException("A preferences node was provided, but no key name");
        }
        return new EnhancedJXTablePreferencesSupport() {
            @Override
            public void loadPreferences(LinkedHashMap defaultVisibleColumns, LinkedHashMap defaultSortOrder) {
                //do nothing
            }
            @Override
            public void savePreferences() {                
                //do nothing
            }            
        };
        
    }    
    public abstract EnhancedJXTablePreferencesSupport createDefaultEnhancedJXTablePreferencesSupport(PreferenceNodeInterface prefsNode, String tableName);
    
    /**
     * Loads the preferences of this table.
     * @param defaultVisibleColumns a map whose key is the column identifier and
     * its corresponding preferred width is the value
     * @param defaultSortOrder a map whose key is the column identifier and
     * its corresponding SortOrder is the value
     */
    public void loadPreferences(LinkedHashMap defaultVisibleColumns, LinkedHashMap defaultSortOrder) {
        mPreferencesSupport.loadPreferences(defaultVisibleColumns, defaultSortOrder);
    }
    
    /**
     * Saves the preferences of this table through its preferences support.
     */
    public void savePreferences() {
        if (mPreferencesSupport != null) {
            mPreferencesSupport.savePreferences();
        }
    }
    
    @Override
    public SortController getSortController() {
        return super.getSortController();
    }  
    
    /**
     * Returns all table columns which should be controllable by the user.
     * @return list containing all controllable columns
     */
    public List getVisibilityControllableColumns() {
        return getColumns(true);
    }

    /**
     * Configures the target table to mimic the visible columns, their widths and
     * their ordering of another table.
     * @param theTableToBeCopied - the table whose columns and column order are mimicked
     * @param target - the table that is configured
     */
    public static void mimicColumns(EnhancedJXTable theTableToBeCopied, EnhancedJXTable target) {
        // Copying a table onto itself is rejected.
        Preconditions.checkArgument(theTableToBeCopied != target);
        
        // Only visible columns of the source are mimicked; source columns without a matching
        // identifier string in the target are skipped with a warning.
        List theTableToBeCopiedColumnList = theTableToBeCopied.getColumns();
        
        LinkedHashMap<TableColumn, Object> visibleColumns = new LinkedHashMap<TableColumn, Object>();
        
        for (Iterator it = theTableToBeCopiedColumnList.iterator(); it.hasNext();) {
		    TableColumn dataModelColumn = (TableColumn) it.next();
		    String columnKey = dataModelColumn.getIdentifier().toString();
		    Object columnIdentifier = target.lookupColumnIdentifier(columnKey);
		    if (columnIdentifier == null) {
		        DebugManager.getDefault().printWarning("Cannot mimic column with identifier string: " + columnKey);
		        continue;
		    }
		    TableColumn column = target.getColumnByIdentifier(columnIdentifier);
	        if (column != null) {
	            visibleColumns.put(column, dataModelColumn.getWidth());
	        }
		}
        
        target.setVisibleColumns(visibleColumns);
        // reorder...
        target.setColumnOrder(visibleColumns);
    }
    
    /**
     * Makes the columns in <code>visibleColumns</code> visible, applying their preferred widths,
     * and hides all other columns of the table.
     *
     * @param visibleColumns a map whose keys are the columns to show and whose values are their preferred widths
     */
    public void setVisibleColumns(LinkedHashMap visibleColumns) {
        // An empty map leaves all columns as they are instead of hiding every column.
        if (visibleColumns.isEmpty()) {
            // don't do anything if there are no columns provided!
            return;
        }
        for (Iterator it = getColumns(true).iterator(); it.hasNext();) {
            TableColumnExt column = (TableColumnExt) it.next();
            if (visibleColumns.containsKey(column)) {
                column.setVisible(true);
                Integer width = (Integer) visibleColumns.get(column);
                // A null width keeps the column's current preferred width.
                if (width != null) {
                    column.setPreferredWidth(width.intValue());
                }
            } else {
                column.setVisible(false);
            }
        }

    }

    /**
     * Reorder the table columns to the order specified by <code>visibleColumns</code>.
     */
    public void setColumnOrder(LinkedHashMap visibleColumns) {
        // Moves each listed column to the next position from 0, so listed columns end up first in
        // map order. Every key must be visible, or getColumnIndex throws.
        TableColumnModel tableModel = getColumnModel();
        int vci = 0;
        for (Iterator it = visibleColumns.keySet().iterator(); it.hasNext();) {
			TableColumn visibleColumn = (TableColumn) it.next();
			tableModel.moveColumn(tableModel.getColumnIndex(visibleColumn.getIdentifier()), vci++);
		}
    }
}
