package com.syrobex.lib.guiutilities.table.multitable;

import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderListener;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Default implementation of {@link MultiTableFilterHandler}.
 * 
 */
public class DefaultMultiTableFilterHandler implements MultiTableFilterHandler {

    private GenericTable mMasterPatientOrderTable = null;

    // Listeners to add to current master table when one is assigned and to all future master tables
    private final List mFilterHeaderListeners = new ArrayList();

    @Override
    public void addFilterHeaderListener(final FilterHeaderListener listener) {
        mFilterHeaderListeners.add(listener);
    }
    
    @Override
    public Set getColumnFilterValues() {
        if (mMasterPatientOrderTable == null) {
            return Collections.emptySet();
        }
        return mMasterPatientOrderTable.getColumnFilterValues();
    }

    @Override
    public void setColumnFilterValues(final Set filterValues) {
        if (mMasterPatientOrderTable == null) {
            return;
        }
        mMasterPatientOrderTable.setColumnFilterValues(filterValues);
    }

    @Override
    public void setMasterTable(final GenericTable masterPatientOrderTable) {
        // Listeners are not removed from the previous master table, so it keeps notifying them.
        mMasterPatientOrderTable = masterPatientOrderTable;
    
        // For the current and all future set master tables, add all added filter value listeners
        if (mMasterPatientOrderTable != null) {
            // Only listeners already added are attached here; one added later reaches only future
            // masters, not the current one.
            for (final Iterator it = mFilterHeaderListeners.iterator(); it.hasNext();) {
                mMasterPatientOrderTable.addFilterHeaderListener((FilterHeaderListener)it.next());
            }
        }
    }

    @Override
    public GenericTable getMasterTable() {
        return mMasterPatientOrderTable;
    }
}
