package com.syrobex.lib.guiutilities.table.filterheader;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.table.TableCellEditor;

public interface FilterHeaderEditor extends TableCellEditor {

    /**
     * Identifier of the column this editor filters. FilterHeader uses it as the key for the editor
     * and its renderer.
     */
    public GenericTableColumn getColumnId();

    /**
     * Prepare the editor for editing the parameter set to true
     * 
     * @param event
     *            The event
     */
    public void prepareHeaderEditor(MouseEvent event);

    public void setFilterValues(List filterValues);

    /**
     * Current values, read when editing stops to update the header.
     */
    public java.util.List getFilterValues();

    public void resetFilterValues();

    /**
     * Called when the editor changes filter values by itself.
     */
    public void setFilterListener(FilterHeaderListener listener);
}
