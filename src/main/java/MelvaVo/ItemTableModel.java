/*
 * Table model that keeps a filtered list of roster rows taken from the TableSource's nodes.
 * setFilter rebuilds that list and notifies table listeners, and the lookups by bare address or by
 * index read it. Column names, count and classes come from the RosterTableStructure. setFilter and
 * the change notice must run on the event dispatch thread. The constructor applies an accept-all
 * filter, so rows are filled before any caller sees the model.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ItemTableModel
extends GenericTableModel {
    private final List rows = new ArrayList();
    private final RosterTableStructure columns;
    /**
     * Starts as LOADING_USER_DIRECTORY and becomes READY after the first setFilter, which the
     * constructor already runs.
     */
    private LoadState filterState = LoadState.LOADING_USER_DIRECTORY;

    public ItemTableModel(TableSource source, RosterTableStructure columns) {
        super(source, columns);
        this.columns = columns;
        this.setFilter(Predicates.alwaysTrue());
    }

    public RosterContact getItemByAddress(String address) {
        // Unlike findRow, a non-bare address is an error here instead of a null result.
        if (!XmppAddressUtils.isBareAddress(address)) {
            throw new IllegalArgumentException("Expected bare address. Got: " + address);
        }
        RosterRow row = this.findRow(address);
        if (row != null) {
            return row.getAddress();
        }
        return null;
    }

    /**
     * Out-of-range indices give null, while getRow lets the list throw instead.
     */
    public RosterContact itemAt(int index) {
        if (index < 0 || index >= this.rows.size()) {
            return null;
        }
        return ((RosterRow)this.rows.get(index)).getAddress();
    }

    public RosterRow findRow(String address) {
        if (!XmppAddressUtils.isBareAddress(address)) {
            return null;
        }
        for (RosterRow row : (List<RosterRow>) this.rows) {
            // Linear scan with exact comparison of each contact's bare address; if addresses
            // repeat, the first match wins.
            if (!row.getAddress().getBareAddress().equals(address)) continue;
            return row;
        }
        return null;
    }

    public int getColumnCount() {
        return this.columns.getColumnCount();
    }

    public int getRowCount() {
        return this.rows.size();
    }

    public String getColumnName(int columnIndex) {
        return this.columns.getColumnName(columnIndex);
    }

    public Class getColumnClass(int columnIndex) {
        return this.columns.getColumnValueClass(columnIndex);
    }

    public int getColumnIndex(GenericTableColumn component) {
        return this.columns.getColumnIndex(component);
    }

    public LoadState getFilterState() {
        return this.filterState;
    }

    public void setFilter(Predicate filter) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Guava's filter gives a live view, but its contents are copied into new rows below, so
        // later changes to the source need another setFilter call.
        Collection filtered = Collections2.filter((Collection)((TableSource)this.getModel()).getNodes(), filter);
        this.rows.clear();
        for (RosterContact node : (Collection<RosterContact>) filtered) {
            this.rows.add(this.wrapRow(node));
        }
        this.fireDataChanged();
        // State becomes READY only after listeners have been told about the new rows.
        this.filterState = LoadState.READY;
    }

    private RosterRow wrapRow(RosterContact node) {
        return new RosterRow(node);
    }

    private void fireDataChanged() {
        EventQueueUtilities.ensureEventDispatcherThread();
        this.fireTableDataChanged();
    }

    public RosterContact getRow(int rowIndex) {
        return ((RosterRow)this.rows.get(rowIndex)).getAddress();
    }

    /**
     * Returns a new list of contacts, so callers can change it without touching the model's rows.
     */
    public List getRows() {
        List copy = Lists.newArrayList();
        for (RosterRow row : (List<RosterRow>) this.rows) {
            copy.add(row.getAddress());
        }
        return copy;
    }
}
