package com.syrobex.lib.guiutilities.table;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Forwards column model events to the parent listener first and then requests a save; selection
 * changes are forwarded without saving.
 */
public class CustomColumnControlButtonColumnModelListener implements TableColumnModelListener {

    public final TableColumnModelListener parentListener;
            
    public final EnhancedJXTable table;
    
    public CustomColumnControlButtonColumnModelListener(EnhancedJXTable owner, TableColumnModelListener thisListener) {
        table = owner;
        parentListener = thisListener;
    }

    /**
     * Invoked when a column is added to the table column model.
     */
    public void columnAdded(TableColumnModelEvent e) {
        parentListener.columnAdded(e);
        table.savePreferences();
    } 

    /**
     * Invoked when a column is removed from the table column model.
     */
    public void columnRemoved(TableColumnModelEvent e) {
        parentListener.columnRemoved(e);
        table.savePreferences();
    }

    /**
     * Invoked when a column is repositioned.
     */
    public void columnMoved(TableColumnModelEvent e) {
        parentListener.columnMoved(e);
        table.savePreferences();
    }

    /**
     * Invoked when a column is moved due to a margin change.
     */
    public void columnMarginChanged(ChangeEvent e) {
        // Fires on every width change during dragging; the deferred save in the preferences
        // support coalesces these.
        parentListener.columnMarginChanged(e);
        table.savePreferences();
    }

    /**
     * Invoked when the selection model of the <code>TableColumnModel</code> is changed.
     */
    public void columnSelectionChanged(ListSelectionEvent e) {
        parentListener.columnSelectionChanged(e);
    }

}
