/*
 * Swing table header that lets filterable columns open an editor component over their header cell,
 * and stores each column's filter values in a FilterHeaderValue header value. The constructor
 * indexes the given editor-to-renderer map by column id, installs those renderers, wraps each
 * header value, and hooks every editor's filter listener. Editor changes update the header value
 * and then reach the registered FilterHeaderListeners. A press routed by FilterHeaderUI calls
 * editHeaderAt, which adds the editor component as a child and registers one cell editor listener.
 * Stopping the edit stores the editor's values in the header value; cancelling discards them; sort
 * gestures are ignored while editing.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.table.EnhancedColumnHeaderRenderer;
import com.syrobex.lib.guiutilities.table.FilterableJXTable;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.lib.logging.DebugManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTableHeader;

public class FilterHeader extends JXTableHeader {
    /**
     * Row argument handed to the editor's getTableCellEditorComponent; it is negative, so it is
     * never a valid table row index.
     */
    private static final int HEADER_ROW = -10;
    private CellEditorListener mHeaderEditorListener;
    private FilterHeaderEditor mCurrentHeaderEditor;
    private Component mCurrentHeaderEditorComponent;

    /**
     * View index of the column being edited, or -1 when no editor is open; read by the layout
     * manager and by editingStopped.
     */
    private int mEditingColumnViewIndex;
    private SortGestureRecognizer mSortGestureRecognizer;
    /**
     * Notified in registration order by fireFilterValueChanged; the same listener added twice is
     * called twice.
     */
    private List mFilterHeaderListeners = new ArrayList();

    /**
     * Column id to editor; its key set defines which columns count as filterable and which ones
     * clearAllFilters and getFilterValues visit.
     */
    private final Map mHeaderEditorMap;
    private final Map mHeaderRendererMap;
    /**
     * Held as given by the caller and read by the sort gesture recognizer, so later changes to
     * that map take effect.
     */
    private final Map mSortOrders;

    /**
     * Keys of headerEditorMap must be FilterHeaderEditor and values FilterHeaderCellRenderer, or
     * the casts below throw ClassCastException.
     */
    public FilterHeader(final FilterableJXTable table, final Map headerEditorMap,
            final Map sortOrders) {
        super(table.getColumnModel());
        mSortOrders = sortOrders;
        // Keep the current editor component laid out over the column being edited.
        setLayout(new LayoutManager() {
            @Override
            public void addLayoutComponent(String name, Component comp) {
                // Nothing to do
            }

            @Override
            public void removeLayoutComponent(Component comp) {
                // Nothing to do
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                // Not used
                return null;
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
                // Not used
                return null;
            }

            @Override
            public void layoutContainer(Container parent) {
                if (mCurrentHeaderEditorComponent == null) {
                    return;
                }

                // Runs on every relayout, so the editor follows its column when columns are
                // resized while it is open.
                Rectangle editorBounds = getEditorBounds(mEditingColumnViewIndex);

                mCurrentHeaderEditorComponent.setBounds(editorBounds);
            }
        });
        // The table must be set before installColumnHeaders, because getColumnById goes through
        // getTable.
        setTable(table);
        setReorderingAllowed(true);
        mEditingColumnViewIndex = -1;
        mCurrentHeaderEditor = null;

        // Created once so setHeaderEditor can add and remove the same instance on each editor.
        mHeaderEditorListener = createHeaderEditorListener();
        mHeaderEditorMap = createHeaderEditorMap(headerEditorMap);
        mHeaderRendererMap = createHeaderRendererMap(headerEditorMap);
        installColumnHeaders();
        installHeaderListeners();

        // Columns whose identifier has no entry in the renderer map fall back to this renderer.
        setDefaultRenderer(new EnhancedColumnHeaderRenderer(this));
    }

    /**
     * If two editors report the same column id, the one met later in key-set iteration replaces
     * the earlier one.
     */
    private Map createHeaderEditorMap(Map headerEditorMap) {
        Map map = Maps.newHashMap();

        for (Object editor : headerEditorMap.keySet()) {
            FilterHeaderEditor filterHeaderEditor = (FilterHeaderEditor) editor;
            map.put(filterHeaderEditor.getColumnId(), filterHeaderEditor);
        }

        return map;
    }

    private Map createHeaderRendererMap(Map headerEditorMap) {
        Map map = Maps.newHashMap();

        for (Object editor : headerEditorMap.keySet()) {
            FilterHeaderEditor filterHeaderEditor = (FilterHeaderEditor) editor;
            FilterHeaderCellRenderer filterHeaderCellRenderer = (FilterHeaderCellRenderer) headerEditorMap
                .get(filterHeaderEditor);
            // The renderers outlive the headers, so a theme activated while no header showed them
            // has not reached them.
            SwingUtilities.updateComponentTreeUI((Component) filterHeaderCellRenderer);

            map.put(filterHeaderEditor.getColumnId(), filterHeaderCellRenderer);
        }

        return map;
    }

    @Override
    public FilterableJXTable getTable() {
        return (FilterableJXTable) super.getTable();
    }

    private void installColumnHeaders() {
        for (Object column : mHeaderRendererMap.keySet()) {
            GenericTableColumn columnIdentifier = (GenericTableColumn) column;
            installColumnHeader(getColumnById(columnIdentifier));
        }
    }

    /**
     * Replaces the header value with a FilterHeaderValue holding its string form (empty when null)
     * and no filters: "Name" becomes title "Name" with an empty list. Re-running it on a wrapped
     * column keeps the title, since toString returns it, but drops the filters. A column id
     * missing from the renderer map gets a null renderer.
     */
    public void installColumnHeader(TableColumn column) {
        column.setHeaderRenderer((TableCellRenderer) mHeaderRendererMap
            .get(column.getIdentifier()));
        Object headerValue = column.getHeaderValue();
        column.setHeaderValue(new FilterHeaderValue(headerValue == null ? "" : headerValue
            .toString(), Collections.EMPTY_LIST));
    }

    private void installHeaderListeners() {

        // The header value is updated before outside listeners run, so a listener that calls
        // getFilterValues already sees the new values.
        for (FilterHeaderEditor editor : (Collection<FilterHeaderEditor>) getEditors()) {
            editor.setFilterListener(new FilterHeaderListener() {
                @Override
                public void filterValueChanged(FilterHeaderEvent event) {
                    FilterHeader.this.setColumnHeaderValue(event.getColumn(),
                        event.getFilterValues());
                    fireFilterValueChanged(event);

                }
            });
        }
    }

    /**
     * No-op for columns without an editor; otherwise keeps the title and swaps in the new list,
     * which requires the header value to already be a FilterHeaderValue.
     */
    private void setColumnHeaderValue(GenericTableColumn column, List filterValues) {
        if (!isFilterable(column)) {
            return;
        }

        TableColumn tableColumn = getColumnById(column);
        FilterHeaderValue oldValue = (FilterHeaderValue) tableColumn.getHeaderValue();

        tableColumn.setHeaderValue(new FilterHeaderValue(oldValue.getHeaderTitle(), filterValues));
    }

    private FilterHeaderValue getColumnHeaderValue(GenericTableColumn column) {
        TableColumn tableColumn = getColumnById(column);
        return (FilterHeaderValue) tableColumn.getHeaderValue();
    }

    private TableColumn getColumnById(GenericTableColumn column) {
        return getTable().getColumnByIdentifier(column);
    }

    private void fireFilterValueChanged(FilterHeaderEvent event) {
        for (Object l : mFilterHeaderListeners) {
            FilterHeaderListener filterHeaderListener = (FilterHeaderListener) l;
            filterHeaderListener.filterValueChanged(event);
        }
    }

    public void addFilterHeaderListener(FilterHeaderListener listener) {
        mFilterHeaderListeners.add(listener);
    }

    private CellEditorListener createHeaderEditorListener() {
        return new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent e) {
                FilterHeaderEditor editor = getCurrentHeaderEditor();
                if (editor != null) {
                    // popup being stopped
                    int editingColumnViewIndex = mEditingColumnViewIndex;
                    setColumnHeaderValue((GenericTableColumn) getColumnModel().getColumn(
                        editingColumnViewIndex).getIdentifier(), editor.getFilterValues());
                    removeHeaderEditor();
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
                if (getCurrentHeaderEditor() != null) {
                    removeHeaderEditor();
                }
            }
        };
    }

    /**
     * Returns false for an out-of-range index instead of throwing.
     */
    public boolean isFilterable(int columnViewIndex) {
        if (!isColumViewIndexValid(columnViewIndex)) {
            return false;
        }

        return isFilterable(getColumnIdentifier(columnViewIndex));
    }

    /**
     * A column counts as filterable whenever it has any editor entry, even one like
     * NoFilterHeaderEditor whose isCellEditable refuses every edit.
     */
    public boolean isFilterable(GenericTableColumn column) {
        return lookupEditor(column) != null;
    }

    private FilterHeaderEditor lookupEditor(GenericTableColumn column) {
        return (FilterHeaderEditor) mHeaderEditorMap.get(column);
    }

    private Collection getEditors() {
        return mHeaderEditorMap.values();
    }

    /**
     * Installs FilterHeaderUI, whose mouse handler starts header edits; the renderer captured
     * before the UI switch is handed back after it.
     */
    @Override
    public void updateUI() {
        TableCellRenderer tableCellRenderer = preUpdateRendererUI();
        setUI(new FilterHeaderUI());
        postUpdateRendererUI(tableCellRenderer);
        resizeAndRepaint();
    }

    /**
     * Initiate an edit session on the specified header
     * 
     * @param columnViewIndex
     *            The column to edit
     * @return true if edit will start, false otherwise
     */
    public boolean editHeader(int columnViewIndex) {
        // Must be called on the event dispatch thread.
        EventQueueUtilities.ensureEventDispatcherThread();

        if (!isColumViewIndexValid(columnViewIndex)) {
            DebugManager.getDefault().printTrace(
                "Column view position " + columnViewIndex
                    + " is out of bounds. Not editing the filter header.");
            return false;
        }

        if (lookupEditor(getColumnIdentifier(columnViewIndex)) == null) {
            return false;
        }

        Rectangle editorBounds = getEditorBounds(columnViewIndex);

        // program a mouse pressed event to be dispatched
        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_PRESSED, new Date().getTime(),
            MouseEvent.NOBUTTON, editorBounds.x + 5, editorBounds.y + 5, 1, false, MouseEvent.BUTTON1));

        return true;
    }

    private boolean isColumViewIndexValid(int columnViewIndex) {
        return columnViewIndex >= 0 && columnViewIndex < getColumnModel().getColumnCount();
    }

    /**
     * Edit the header at the specified position
     * 
     * @param columnViewIndex
     *            The column to edit
     * @return true if edit will start, false otherwise
     */
    public boolean editHeaderAt(int columnViewIndex, MouseEvent event) {

        // An open editor must stop successfully first; if it refuses, no new edit starts and the
        // old one stays open.
        if (mCurrentHeaderEditor != null && !mCurrentHeaderEditor.stopCellEditing()) {
            return false;
        }

        if (!(shouldInitiateEditing(columnViewIndex, event))) {
            return false;
        }

        GenericTableColumn column = getColumnIdentifier(columnViewIndex);
        FilterHeaderEditor editor = lookupEditor(column);

        // The editor may still refuse based on the event, as an editor whose isCellEditable always
        // returns false does.
        if (editor == null || !editor.isCellEditable(event)) {
            return false;
        }

        // Order matters: the component is built from the current filter values, sized, added as a
        // child and validated before the listener is registered on the editor.
        editor.prepareHeaderEditor(event);
        mCurrentHeaderEditorComponent = createHeaderEditorComponent(editor, columnViewIndex);
        mCurrentHeaderEditorComponent.setBounds(getEditorBounds(columnViewIndex));
        add(mCurrentHeaderEditorComponent);
        mCurrentHeaderEditorComponent.validate();
        setHeaderEditor(editor);

        // Set last; the layout manager reads it on the next relayout to keep the component in
        // place.
        mEditingColumnViewIndex = columnViewIndex;
        repaint();

        return true;
    }

    /**
     * Returns null for an invalid index.
     */
    private GenericTableColumn getColumnIdentifier(int columnViewIndex) {
        if (!isColumViewIndexValid(columnViewIndex)) {
            return null;
        }
        return (GenericTableColumn) getTable().getColumnModel().getColumn(columnViewIndex)
            .getIdentifier();
    }

    public boolean isEditing() {
        return mCurrentHeaderEditor != null;
    }

    /**
     * The press must land inside the editor bounds, not merely anywhere in the header cell.
     */
    private boolean shouldInitiateEditing(int columnViewIndex, MouseEvent event) {
        if (!isFilterable(columnViewIndex)) {
            return false;
        }

        Rectangle editorBounds = getEditorBounds(columnViewIndex);
        if (!editorBounds.contains(event.getPoint())) {
            return false;
        }

        return true;
    }

    /**
     * Get the bounds that the editor will use.
     * 
     * @param columnViewIndex
     *            The column we are interested in.
     */
    private Rectangle getEditorBounds(int columnViewIndex) {
        Rectangle headerBounds = getHeaderRect(columnViewIndex);
        TableCellRenderer renderer = getCellRenderer(columnViewIndex);

        if (renderer instanceof FilterHeaderCellRenderer) {
            FilterHeaderCellRenderer headerRenderer = (FilterHeaderCellRenderer) renderer;
            Rectangle editorBounds = headerRenderer.getPreferredEditorBounds();
            return new Rectangle(headerBounds.x, editorBounds.y, headerBounds.width,
                editorBounds.height);
        } else {
            throw new IllegalStateException(
                "All cellRenderers should be instanceof FilterHeaderCellRenderer");
        }
    }

    /**
     * Moves the single editor listener from the old editor to the new one; passing null just
     * detaches it.
     */
    private void setHeaderEditor(FilterHeaderEditor filterHeaderEditor) {
        FilterHeaderEditor oldEditor = mCurrentHeaderEditor;

        mCurrentHeaderEditor = filterHeaderEditor;
        if (oldEditor != null) {
            oldEditor.removeCellEditorListener(mHeaderEditorListener);
        }
        if (filterHeaderEditor != null) {
            filterHeaderEditor.addCellEditorListener(mHeaderEditorListener);
        }
    }

    private Component createHeaderEditorComponent(FilterHeaderEditor filterHeaderEditor,
            int columnViewIndex) {
        TableColumn column = table.getColumnModel().getColumn(columnViewIndex);
        FilterHeaderValue headerValue = (FilterHeaderValue) column.getHeaderValue();

        // The editor starts from the filter values currently stored in the column's header value,
        // with isSelected true.
        Component editor = filterHeaderEditor.getTableCellEditorComponent(getTable(), headerValue
            .getFilterValues(), true, HEADER_ROW, columnViewIndex);

        // Brings the component up to the current look and feel before it is shown.
        SwingUtilities.updateComponentTreeUI(editor);
        return editor;
    }

    private FilterHeaderEditor getCurrentHeaderEditor() {
        return mCurrentHeaderEditor;
    }

    public Component getEditorComponent() {
        return mCurrentHeaderEditorComponent;
    }

    private void removeHeaderEditor() {
        if (getCurrentHeaderEditor() != null) {
            remove(mCurrentHeaderEditorComponent);
            // Captured before the index is reset, so only that column's area is repainted.
            Rectangle headerRect = getHeaderRect(mEditingColumnViewIndex);

            setHeaderEditor(null);

            mEditingColumnViewIndex = -1;
            mCurrentHeaderEditorComponent = null;

            repaint(headerRect);
        }
    }

    /**
     * Created lazily once and reused afterwards.
     */
    @Override
    public SortGestureRecognizer getSortGestureRecognizer() {
        if (mSortGestureRecognizer == null) {
            mSortGestureRecognizer = new SortGestureRecognizer() {
                @Override
                public boolean isSortOrderGesture(MouseEvent e) {
                    JTableHeader tableHeader = getTable().getTableHeader();
                    // Converted to header coordinates because the event's source may be a
                    // different component.
                    Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(),
                        tableHeader);

                    int viewIndex = tableHeader.columnAtPoint(p);

                    if (viewIndex == -1) {
                        return false;
                    }

                    GenericTableColumn column = (GenericTableColumn) getTable().getColumn(viewIndex)
                        .getIdentifier();
                    // A sort gesture needs a column that has no sort order entry or one other than
                    // NOT_SORTABLE, plus a single click and no open editor; a double click always
                    // returns false.
                    return (!mSortOrders.containsKey(column) || !mSortOrders.get(column).equals(
                        TernarySortOrder.NOT_SORTABLE))
                        && (e.getClickCount() == 1 && !isEditing());
                }
            };
        }
        return mSortGestureRecognizer;
    }

    /**
     * Gives every column that has an editor an empty filter list through setFilterValues, which
     * fires no FilterHeaderListener itself.
     */
    public void clearAllFilters() {
        Set columns = mHeaderEditorMap.keySet();
        for (Object column1 : columns) {
            GenericTableColumn column = (GenericTableColumn) column1;
            setFilterValues(new ColumnFilterDefinition(column,
                Collections.<Object> emptyList()));
        }

    }

    /**
     * Returns definitions only for columns with a non-empty filter list, so an unfiltered table
     * yields an empty set.
     */
    public Set getFilterValues() {
        Set columns = mHeaderEditorMap.keySet();
        HashSet result = new HashSet();

        for (Object column1 : columns) {
            GenericTableColumn column = (GenericTableColumn) column1;
            FilterHeaderValue columnHeaderValue = getColumnHeaderValue(column);
            ColumnFilterDefinition definition = new ColumnFilterDefinition(column,
                columnHeaderValue.getFilterValues());
            if (!columnHeaderValue.getFilterValues().isEmpty()) {
                result.add(definition);
            }
        }

        return result;
    }

    /**
     * Updates the header value before the editor; for a column without an editor neither step
     * changes anything.
     */
    public void setFilterValues(ColumnFilterDefinition filterDefinition) {
        setColumnHeaderValue(filterDefinition.getColumn(), filterDefinition.getFilterValues());
        FilterHeaderEditor filterHeaderEditor = lookupEditor(filterDefinition.getColumn());

        if (filterHeaderEditor != null) {
            filterHeaderEditor.setFilterValues(filterDefinition.getFilterValues());
        }

    }
}
